/*
 * Immutable description of a parent node in the field tree. FieldProp.createEntityTreeNode reads
 * it to name child nodes and to copy its entry and basedata flags. The four-argument form makes a
 * plain entity or field node whose tree key and tree name equal its own key and name. The
 * eight-argument form makes a basedata node with separate path prefixes and no parent key or name.
 */
package kd.bos.entity.property;

/**
 * 生成字段树时的上级节点：实体（单据头或分录）或基础资料字段。基础资料字段节点下的字段以
 * 节点路径为前缀，例如customer下的name为customer.name
 */
public class EntityTreeNode {

	private final String key;
	private final String name;
	private final String parentKey;
	private final String parentName;
	private final String treeNodeKey;
	private final String treeNodeName;
	private final boolean entry;
	private final boolean basedata;
	private final BasedataTypeEnum basedataType;
	/**
	 * Null for nodes built with the four-argument constructor.
	 */
	private final String baseEntityId;

	/**
	 * 实体节点或字段节点
	 */
	public EntityTreeNode(String key, String name, String parentKey, String parentName) {
		this.key = key;
		this.name = name;
		this.parentKey = parentKey;
		this.parentName = parentName;
		this.treeNodeKey = key;
		this.treeNodeName = name;
		this.entry = false;
		this.basedata = false;
		this.basedataType = BasedataTypeEnum.None;
		this.baseEntityId = null;
	}

	/**
	 * 基础资料字段节点，treeNodeKey、treeNodeName为其下字段的路径前缀
	 */
	public EntityTreeNode(String key, String name, String treeNodeKey, String treeNodeName, boolean entry, boolean basedata,
			BasedataTypeEnum basedataType, String baseEntityId) {
		this.key = key;
		this.name = name;
		// Parent key and name stay null on basedata nodes; code that needs them must build the
		// node with the other constructor.
		this.parentKey = null;
		this.parentName = null;
		this.treeNodeKey = treeNodeKey;
		this.treeNodeName = treeNodeName;
		this.entry = entry;
		this.basedata = basedata;
		this.basedataType = basedataType;
		this.baseEntityId = baseEntityId;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getParentKey() {
		return parentKey;
	}

	public String getParentName() {
		return parentName;
	}

	public String getTreeNodeKey() {
		return treeNodeKey;
	}

	public String getTreeNodeName() {
		return treeNodeName;
	}

	/**
	 * 节点是否在分录上
	 */
	public boolean isEntry() {
		return entry;
	}

	public boolean isBasedata() {
		return basedata;
	}

	public BasedataTypeEnum getBasedataType() {
		return basedataType;
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}
}
