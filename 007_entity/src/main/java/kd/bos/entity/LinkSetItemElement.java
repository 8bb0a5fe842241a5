/*
 * One item of a LinkSetElement: pairs the entity that records link relations with its link
 * sub-entity and that sub-entity's table name.
 */
package kd.bos.entity;

/**
 * 关联配置中的一项：记录关联关系的实体（单据头或分录）、其关联子实体及关联子表
 */
public class LinkSetItemElement {

	/**
	 * No defaults: all three values stay null until set.
	 */
	private String parentEntityKey;
	private String linkEntityKey;
	private String tableName;

	/**
	 * 记录关联关系的实体标识
	 */
	public String getParentEntityKey() {
		return parentEntityKey;
	}

	public void setParentEntityKey(String parentEntityKey) {
		this.parentEntityKey = parentEntityKey;
	}

	/**
	 * 关联子实体标识
	 */
	public String getLinkEntityKey() {
		return linkEntityKey;
	}

	public void setLinkEntityKey(String linkEntityKey) {
		this.linkEntityKey = linkEntityKey;
	}

	/**
	 * 关联子表名
	 */
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
