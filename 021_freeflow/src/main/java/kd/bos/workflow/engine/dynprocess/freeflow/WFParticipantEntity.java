/*
 * One participant rule of an approval node, describing how approvers are found: relation kind,
 * display text, reference person, strategy, dynamic relation, report line, level, role and
 * business organization field. Every value is kept as a string with a plain getter and setter, so
 * any parsing or checking of these strings is left to whoever reads them.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * @description 流程节点--审批人配置-人员实体参数
 */
public class WFParticipantEntity extends WFBaseElement {
	private static final long serialVersionUID = 1L;

	// 人员类型
	private String relationType;
	// 人员显示值
	private String valueshowtext;
	// 参考人员
	private String referencePerson;
	// 人员配置策略
	private String type;
	// 动态人员类型
	private String personRelation;
	// 汇报关系
	private String reportType;
	// 关系层级
	private String value;
	// 角色 ID
	private String roleId;

	// 业务组织字段
	private String businessOrgField;

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public String getValueshowtext() {
		return valueshowtext;
	}

	public void setValueshowtext(String valueshowtext) {
		this.valueshowtext = valueshowtext;
	}

	public String getReferencePerson() {
		return referencePerson;
	}

	public void setReferencePerson(String referencePerson) {
		this.referencePerson = referencePerson;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPersonRelation() {
		return personRelation;
	}

	public void setPersonRelation(String personRelation) {
		this.personRelation = personRelation;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	/**
	 * Although it carries a relation level, this is a String, so a numeric level must be parsed by
	 * the reader.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getBusinessOrgField() {
		return businessOrgField;
	}

	public void setBusinessOrgField(String businessOrgField) {
		this.businessOrgField = businessOrgField;
	}
}
