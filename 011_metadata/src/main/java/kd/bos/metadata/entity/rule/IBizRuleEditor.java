/*
 * Contract for design-time editor forms of one business rule action. The parent editor passes the
 * context, the action id and the starting configuration as custom parameters of the form's show
 * parameter, and the default methods read them back through getView(). Every reader default
 * dereferences getView(), so with the default null view they throw NullPointerException unless
 * getView is overridden.
 */
package kd.bos.metadata.entity.rule;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.metadata.exception.CheckResultInfo;

/**
 * 业务规则设计期：
 * 用于业务规则中每个动作的自定义编辑功能（如计算公式编辑、检查条件编辑）
 * 子类必须实现 getOutConfig 方法
 */
public interface IBizRuleEditor {
	/**
	 * Custom parameter keys the parent editor sets; note that the action id is stored under
	 * "serviceTypeId" and the configuration under "value".
	 */
	String CustParam_MetaType = "metaType";
	String CustParam_Context = "context";
	String CustParam_ItemId = "itemId";
	String CustParam_PropertyName = "propertyName";
	String CustParam_ActionId = "serviceTypeId";
	String CustParam_ActionConfig = "value";
	
	default public IFormView getView() {
		return null;
	}
	
	/**
	 * 从父编辑器中获取所有允许被引用的 bos 实体元数据字段列表
	 * 
	 * @return 元素是Map的实体基础信息，全部字段信息均以 Map 方式保存
	 */	
	@SuppressWarnings("unchecked")
	default public List<List<Map<String, Object>>> getContext() {
		Map<String, Object> custParams = getView().getFormShowParameter().getCustomParams();
		// Returns null when the key is absent; the cast is unchecked, so a value of the wrong
		// shape fails only when its elements are used.
		return (List<List<Map<String, Object>>>)custParams.get(CustParam_Context);
	}
	
	/**
	 * 从父编辑器中获取允许被引用数据的 bos 实体对象列表（上下文中的第一组）
	 * 
	 * @return 元素是Map的实体基础信息对象列表，元数据字段信息均以 Map 方式保存；无上下文时返回 null
	 */
	@SuppressWarnings("unchecked")
	default public List<Map<String, Object>> getEntityItems() {
        Object context = getView().getFormShowParameter().getCustomParam(CustParam_Context);
        if (context == null)
            return null;

        List<List<Map<String, Object>>> entityMeta = (List<List<Map<String, Object>>>) context;
        // Only the first group is returned; an empty outer list throws IndexOutOfBoundsException.
        return entityMeta.get(0);
	}
	
	/**
	 * 从父编辑器容器获取当前编辑动作类型标识（用于区分当前编辑的内容是计算公式还是检查规则等）
	 * 
	 * @return 动作唯一标识
	 */
	default public String getActionId() {
		// Throws ClassCastException if the parameter is present but not a String.
		return (String)getView().getFormShowParameter().getCustomParam(CustParam_ActionId);
	}
	
	/**
	 * 从父编辑器容器获取初始配置内容
	 * 
	 * @return 初始配置内容
	 */
	@SuppressWarnings("unchecked")
	default public String getInputConfig() {
		return (String)getView().getFormShowParameter().getCustomParams().get(CustParam_ActionConfig);
	}
	
	/**
	 * 检查编辑后确定的设计配置内容，默认返回 true
	 */
	default public boolean checkConfig() {
		// By default any configuration is accepted.
		return true;
	}
	
	/**
	 * 检查编辑后确定的设计配置内容并返回检查结果信息，默认返回 null
	 */
	default public CheckResultInfo checkConfigAndReturn() {
		return null;
	}
	
	/**
	 * 系统调用设计态编辑，退出后获取编辑内容
	 */
	public String getOutConfig();
}
