/*
 * A basedata reference to the group (tree node) that a record belongs to. It also carries the
 * settings for that group tree: the table holding the groups, whether the grouping is custom,
 * whether to refresh the tree, and whether to show lower levels. All four settings are plain
 * serialized attributes with no logic of their own.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.script.annotations.KSObject;

/**
 * 分组属性：基础资料按分组（树）组织时引用所在分组
 */
@KSObject
public class GroupProp extends BasedataProp {

	private static final long serialVersionUID = 6651327285394071180L;

	private String groupTableName;
	private boolean custom;
	/**
	 * This defaults to true, so the tree is refreshed unless the flag is turned off.
	 */
	private boolean needRefreshTree = true;
	private boolean showTreeLower;

	/**
	 * 分组的基础资料实体
	 */
	public BasedataEntityType getEntityType() {
		// The cast throws ClassCastException when the referenced complex type is not a
		// BasedataEntityType.
		return (BasedataEntityType) getComplexType();
	}

	/**
	 * 分组数据表（通用分组bos_group按表区分各基础资料的分组）
	 */
	@SimplePropertyAttribute
	public String getGroupTableName() {
		return groupTableName;
	}

	public void setGroupTableName(String groupTableName) {
		this.groupTableName = groupTableName;
	}

	/**
	 * 是否自定义分组
	 */
	@SimplePropertyAttribute
	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	/**
	 * 数据变化后是否刷新分组树
	 */
	@SimplePropertyAttribute
	public boolean isNeedRefreshTree() {
		return needRefreshTree;
	}

	public void setNeedRefreshTree(boolean needRefreshTree) {
		this.needRefreshTree = needRefreshTree;
	}

	/**
	 * 选中分组时是否同时显示下级分组的数据
	 */
	@SimplePropertyAttribute
	public boolean isShowTreeLower() {
		return showTreeLower;
	}

	public void setShowTreeLower(boolean showTreeLower) {
		this.showTreeLower = showTreeLower;
	}
}
