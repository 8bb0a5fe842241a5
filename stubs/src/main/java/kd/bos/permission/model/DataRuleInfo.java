// Stand-in for the platform's DataRuleInfo: a data rule handed to the permission service: its id, number and name, the
// user or role it holds for, the entity and permission item (null for every item) and the rows it lets through.
package kd.bos.permission.model;

import kd.bos.orm.query.QFilter;

public class DataRuleInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String number;
	private String name;
	private Long userId;
	private String roleId;
	private String entityTypeId;
	private String permItemId;
	private QFilter rule;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public String getPermItemId() {
		return permItemId;
	}

	public void setPermItemId(String permItemId) {
		this.permItemId = permItemId;
	}

	public QFilter getRule() {
		return rule;
	}

	public void setRule(QFilter rule) {
		this.rule = rule;
	}
}
