/*
 * Base for entity models that hold a list of items, such as fields and sub-entities, and build a
 * runtime entity type from them. buildDataEntityType calls the subclass's createDataEntityType and
 * then registerProperties. registerProperties sets the name, display name and route key, then lets
 * each item register its own property in list order. The tree-node methods extend the inherited
 * node with an Items list built from the same items.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.rule.BizRule;

/**
 * 实体模型基类，所有实体模型类都继承本类<br>
 */

public abstract class Entity<T extends DynamicProperty, DT extends EntityType> extends EntityItem<DynamicProperty> {

	/**
	 * Item order matters: it is the order in which properties are registered and tree nodes are
	 * listed.
	 */
	private List<EntityItem<?>> items = new ArrayList<EntityItem<?>>();
	private List<SplitTable> splitTables = new ArrayList<SplitTable>();
	private String tableName;
	private List<BizRule> rules = new ArrayList<BizRule>();

	/**
	 * 数据模型中的各项目，包括字段，子实体等
	 * 
	 * @return
	 */
	public List<EntityItem<?>> getItems() {
		return items;
	}

	@SimplePropertyAttribute
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 数据库路由KEY
	 */
	private String dbRoute;

	@SimplePropertyAttribute
	public String getdbRoute() {
		return dbRoute;
	}

	public void setdbRoute(String dbRoute) {
		this.dbRoute = dbRoute;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = SplitTable.class)
	public List<SplitTable> getSplitTables() {
		return splitTables;
	}

	public void setSplitTables(List<SplitTable> value) {
		splitTables = value;
	}

	public String srcEntityDisaKey;

	@SimplePropertyAttribute
	public String getSrcEntityDisaKey() {
		return srcEntityDisaKey;
	}

	public void setSrcEntityDisaKey(String srcEntityDisaKey) {
		this.srcEntityDisaKey = srcEntityDisaKey;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = BizRule.class)
	public List<BizRule> getRules() {
		return rules;
	}

	@Override
	public Map<String, Object> createTreeNode() {
		Map<String, Object> node = super.createTreeNode();

		// Each child builds its own node, so nested entities recurse through their own overrides.
		List<Object> nodes = new ArrayList<>(10);
		for (EntityItem<?> item : items) {
			nodes.add(item.createTreeNode());
		}
		node.put("Items", nodes);
		return node;
	}

	@Override
	public Map<String, Object> createTreeNodeByKey() {
		Map<String, Object> node = super.createTreeNodeByKey();

		List<Object> nodes = new ArrayList<>(10);
		for (EntityItem<?> item : items) {
			nodes.add(item.createTreeNodeByKey());
		}
		node.put("Items", nodes);
		return node;
	}

	/**
	 * 创建基于当前模型的DataEntityType，并注册其属性
	 * 
	 * @return
	 */
	public DT buildDataEntityType() {
		// Subclasses choose the concrete type in createDataEntityType, and registerProperties then
		// fills it, so an override of either step affects every build.
		DT dt = createDataEntityType();
		registerProperties(dt);
		return dt;
	}

	/**
	 * 创建基于当前类型的DataEntityType，需要继承类实现
	 * 
	 * @return
	 */
	protected abstract DT createDataEntityType();

	/**
	 * 执行实际的EntityType属性注册：设置名称、显示名、路由，并注册各项目的属性；继承类可覆写补充
	 * 
	 * @param dt
	 */
	protected void registerProperties(DT dt) {
		dt.setName(getKey());
		dt.setDisplayName(getName());
		// The route key comes from the owning metadata and replaces anything set in
		// createDataEntityType.
		dt.setDBRouteKey(this.entityMetadata.getDBRouteKey());
		// 校验字段是否重名
		Map<String, Object> map = new HashMap<>();
		// Field names are checked as items register. On the first duplicate, for example two
		// fields both named FNAME, a level-2 build error is recorded against the second field's
		// key and the method returns, so that field and every later item stay unregistered. Fields
		// with a blank field name are never checked, and items that are not Field register with no
		// check.
		for (EntityItem<?> item : items) {
			if (item instanceof Field) {
				String key = ((Field<?>) item).getFieldName();
				if (StringUtils.isNotBlank(key)) {
					if (map.containsKey(key)) {
						Field<?> field = (Field<?>) map.get(key);
						String msg=String.format(ResManager.loadKDString("重复的字段名：（%s）%s，%s", "Entity_0", "bos-metadata",new Object[0]),this.getName(), item.getName().toString() , field.getName().toString());
						addBuildError(2, item.getKey(), msg);
						return;
					}
					map.put(key, item);
				}
			}
			item.registerProperty(dt);
		}
	}

}
