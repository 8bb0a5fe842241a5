package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.entity.rule.AbstractRule;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.list.QingView;

/**
 * Supplies form, list and operation metadata by form or list identifier.
 */
public interface IFormMetadataProvide {

    /**
     * 获取表单配置,在表单初始化的时候加载到到当前对象中
     * 
     * @param formId:表单标识
     * @return 
     */
    public FormConfig getFormConfig(String formId);

    /**
     * 获取表单根容器,
     * 
     * @param formId:表单标识
     * @return 根容器
     */
    public FormRoot getRootControl(String formId);

    /**
     * 获取控件的配置
     * @param formId：表单标识
     * @param key：控件标识
     * @param <T>
     * @return
     */
    public <T extends Control> T getControl(String formId, String key);

    /**
     * 获取Head分录中的数值字段的标识
     * @param formId：表单标识
     * @return 
     */
    public List<String> getHeadDecimalFields(String formId);
    
    /**
     * 获取Head分录中的日期时间字段标识
     * @param formId：表单标识
     * @return 
     */
    public List<String> getHeadDateTimeFields(String formId);
    /**
     * 获取表单的所有的有效实体规则
     * @param formId：表单标识
     * @return Map<String, List<AbstractRule>> Map中的Key为entityKey，value为该实体的所有配置的校验规则。
     */
    public Map<String, List<AbstractRule>> getAllEntityRules(String formId);

    /**
     * 获取表单的操作配置
     * @param fromId：表单Id
     * @param operateKey：操作标识
     * @return 操作配置
     */
    public FormOperate getFormOperation(String fromId, String operateKey);

    /**
     * 获取表单插件的名称，一个用；分隔的字符串
     * @param fromId：表单标识
     * @param pluginType 插件类型
     * @return 插件名称的字符串
     */
    public String getFormPluginScripts(String fromId, String pluginType);
    
    /**
     * List, mobile list and filter metadata come back as plain maps rather than typed objects.
     */
    public Map<String, Object> getListMeta(String listId);

    public Map<String, Object> getMobListMeta(String listId);

    public Map<String, Object> getMobFilterMeta(String listId);
    
    public Map<String, Object> getListToolBar(String listId);
    
    public FormConfig getListFormConfig(String listformId);
    
    public FormConfig getMobListFormConfig(String listformId);
    
	public Map<String, Object> getFilterMeta(String listId);
	
	public QingView getListQingView(String listId);
	
	/**
	 * 获取表单操作
	 * @param fromId：表单Id
	 * @param operateKey：操作标识
	 * @return 返回表单操作
	 */
	default AbstractOperateWebApi getFormOperationApi(String fromId, String operateKey) {
		// The default returns null, so callers must handle forms without an operation web API.
		return null;
	}
}
