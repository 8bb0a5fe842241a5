/*
 * A plain holder for one main entity's registration. It stores the entity and model type, the
 * owning application, and the main table with its key column name and integer type code. It also
 * stores the keys of the number, name and main organization fields, plus a set of boolean
 * switches. Each field is only stored by its setter and returned by its getter. Nothing is
 * checked, defaulted or derived, so callers fill and read it as it is.
 */
package kd.bos.entity;

/**
 * 主实体信息：t_meta_mainentityinfo 的一行（实体、模型类型、应用、主表与主键、编码名称字段及各项启用标志）
 */
public class MainEntityInfo {

	private String id;
	private String entityId;
	private String modelType;
	private String bizAppId;
	private String tableName;
	private String pkFieldName;
	/**
	 * This stays 0 until it is set, like every boolean below stays false.
	 */
	private int pkFieldType;
	private String numberFieldKey;
	private String nameFieldKey;
	private boolean nameIsLocale;
	private String mainOrgFieldKey;
	private boolean codeNumber;
	private boolean billType;
	private boolean workFlow;
	private boolean botp;
	private boolean voucher;
	private boolean template;
	private boolean noSearchEnabled;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public String getBizAppId() {
		return bizAppId;
	}

	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Both the getter and setter spell PK in upper case, so the bean property name is PKFieldName,
	 * not the field's name pkFieldName; reflection-based mapping must use that spelling.
	 */
	public String getPKFieldName() {
		return pkFieldName;
	}

	public void setPKFieldName(String pkFieldName) {
		this.pkFieldName = pkFieldName;
	}

	public int getPKFieldType() {
		return pkFieldType;
	}

	public void setPKFieldType(int pkFieldType) {
		this.pkFieldType = pkFieldType;
	}

	public String getNumberFieldKey() {
		return numberFieldKey;
	}

	public void setNumberFieldKey(String numberFieldKey) {
		this.numberFieldKey = numberFieldKey;
	}

	public String getNameFieldKey() {
		return nameFieldKey;
	}

	public void setNameFieldKey(String nameFieldKey) {
		this.nameFieldKey = nameFieldKey;
	}

	/**
	 * The boolean getters use the is-prefix, so this flag's bean property is nameIsLocale.
	 */
	public boolean isNameIsLocale() {
		return nameIsLocale;
	}

	public void setNameIsLocale(boolean nameIsLocale) {
		this.nameIsLocale = nameIsLocale;
	}

	public String getMainOrgFieldKey() {
		return mainOrgFieldKey;
	}

	public void setMainOrgFieldKey(String mainOrgFieldKey) {
		this.mainOrgFieldKey = mainOrgFieldKey;
	}

	public boolean isCodeNumber() {
		return codeNumber;
	}

	public void setCodeNumber(boolean codeNumber) {
		this.codeNumber = codeNumber;
	}

	public boolean isBillType() {
		return billType;
	}

	public void setBillType(boolean billType) {
		this.billType = billType;
	}

	public boolean isWorkFlow() {
		return workFlow;
	}

	public void setWorkFlow(boolean workFlow) {
		this.workFlow = workFlow;
	}

	public boolean isBotp() {
		return botp;
	}

	public void setBotp(boolean botp) {
		this.botp = botp;
	}

	public boolean isVoucher() {
		return voucher;
	}

	public void setVoucher(boolean voucher) {
		this.voucher = voucher;
	}

	public boolean isTemplate() {
		return template;
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}

	public boolean isNoSearchEnabled() {
		return noSearchEnabled;
	}

	public void setNoSearchEnabled(boolean noSearchEnabled) {
		this.noSearchEnabled = noSearchEnabled;
	}
}
