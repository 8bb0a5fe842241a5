/*
 * Base for every element that an entity model turns into a runtime property. registerProperty
 * calls createDynamicProperty, then setDynamicProperty, then addProperty. Subclasses therefore
 * override the first to supply the property and the second to configure it. Build errors go to the
 * shared entityMetadata, and the tree-node methods report the id or key, the class name and the
 * localized name.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * 实体项目定义基础类，所有实体中需要解析的元素都需从此类继承
 * 
 * @param <T> 本项目所对应的属性类型
 */

public abstract class EntityItem<T extends DynamicProperty> extends AbstractElement {

	/**
	 * Shared with the owning entity model. addBuildError dereferences it, so it must be set before
	 * any error is reported.
	 */
	protected EntityMetadata entityMetadata;

	/**
	 * 实体元数据，由平台设定
	 * 
	 * @param value
	 */
	public void setEntityMetadata(EntityMetadata value) {
		this.entityMetadata = value;
	}

	/**
	 * 生成错误信息，加入到当前实体中
	 * 
	 * @param level
	 * @param propertyName
	 * @param error
	 */
	protected void addBuildError(int level, String propertyName, String error) {
		ErrorInfo info = new ErrorInfo();
		info.setItemId(this.getId());
		info.setPropertyName(propertyName);
		info.setType("entity");
		info.setLevel(level);
		info.setError(error);
		// An error equal to one already recorded is skipped, so repeated reports do not pile up.
		// Equality is whatever ErrorInfo defines.
		if (this.entityMetadata.getBuildErrors().contains(info)) {
			return;
		}

		this.entityMetadata.addError(info);
	}

	/**
	 * 创建自身的树状节点，用以实体的树状展示
	 * 
	 * @return
	 */
	public Map<String, Object> createTreeNode() {
		Map<String, Object> node = new HashMap<>();
		node.put("Id", this.getId());
		// Type is the simple class name, for example EntryEntity, so that consumers can tell
		// element kinds apart.
		node.put("Type", this.getClass().getSimpleName());
		node.put("Name", this.getName().getLocaleValue());
		return node;
	}

	/**
	 * 创建自身以Key标识的树状节点，用以实体的树状展示
	 * 
	 * @return
	 */
	public Map<String, Object> createTreeNodeByKey() {
		Map<String, Object> node = new HashMap<>();
		// Same shape as createTreeNode, but Id holds the key instead of the id.
		node.put("Id", this.getKey());
		node.put("Type", this.getClass().getSimpleName());
		node.put("Name", this.getName().getLocaleValue());
		return node;
	}

	/**
	 * 根据模型定义，配置生成的动态属性
	 * 
	 * @param prop
	 */
	protected void setDynamicProperty(T prop) {
		prop.setDisplayName(this.getName());
	}

	/**
	 * 创建默认的对应动态属性
	 * 
	 * @return
	 */
	protected T createDynamicProperty() {
		// Concrete items override this to supply the property that registerProperty configures and
		// adds.
		return null;
	}

	/**
	 * 将当前项目中对应的属性添加到指定的EntityType中
	 * 
	 * @param dt
	 */
	public DynamicProperty registerProperty(DynamicObjectType dt) {
		T property = createDynamicProperty();
		setDynamicProperty(property);
		dt.addProperty(property);
		return property;
	}

	/**
	 * 生成实体的子项目，用于跨实体字段选择类型的业务单据上树状列表
	 * 
	 * @return
	 */
	protected List<Map<String, Object>> createEntityTreeNodes() {
		List<Map<String, Object>> fieldlist = new ArrayList<Map<String, Object>>();
		// A plain item is a leaf: its list holds only its own node.
		fieldlist.add(this.createTreeNode());
		return fieldlist;
	}

	/**
	 * 生成实体Key表达的子项目，用于跨实体字段选择类型的业务单据上树状列表
	 * 
	 * @return
	 */
	protected List<Map<String, Object>> createEntityTreeNodesByKey() {
		List<Map<String, Object>> fieldlist = new ArrayList<Map<String, Object>>();
		fieldlist.add(this.createTreeNodeByKey());
		return fieldlist;
	}

}
