/*
 * Persisted form of a saved filter scheme, mapped to table t_bas_filterscheme. Each annotated
 * getter names its column alias, and FID is the primary key. The conditions are stored as
 * serialized text in the scheme property, alongside a user id, the form and entry entity the
 * scheme belongs to, a description, and the fixed, default and share flags.
 */
package kd.bos.entity.filter;

import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 过滤方案：用户在表单列表上保存的过滤条件（条件序列化于 scheme），可设为默认、固定或分享给他人
 */
@DataEntityTypeAttribute(tableName = "t_bas_filterscheme")
public class FilterScheme {

	private String id;
	private String schemeName;
	private String formId;
	/**
	 * Starts as an empty LocaleString rather than null.
	 */
	private LocaleString localeName = new LocaleString();
	private long userId;
	private Date createTime;
	private String entryEntity;
	private String scheme;
	private boolean fixed;
	/**
	 * Named isDefault because default is a Java keyword. Its accessors are isDefault and
	 * setDefault.
	 */
	private boolean isDefault;
	private boolean share;
	private String description;

	@SimplePropertyAttribute(alias = "FID", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	@SimplePropertyAttribute(alias = "FSCHEMENAME")
	public String getSchemeName() {
		return schemeName;
	}

	public void setSchemeName(String schemeName) {
		this.schemeName = schemeName;
	}

	@SimplePropertyAttribute(alias = "FFORMID")
	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	/**
	 * Has no column attribute, unlike the other getters here, so it is not mapped to the table.
	 */
	public LocaleString getLocaleName() {
		return localeName;
	}

	public void setLocaleName(LocaleString localeName) {
		this.localeName = localeName;
	}

	/**
	 * A primitive long, so an unset user id reads as 0 rather than null.
	 */
	@SimplePropertyAttribute(alias = "FUSERID")
	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	@SimplePropertyAttribute(alias = "FCREATETIME")
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@SimplePropertyAttribute(alias = "FENTRYENTITY")
	public String getEntryEntity() {
		return entryEntity;
	}

	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
	}

	/** The conditions, serialized; named as the filter panel reads them from the scheme it serializes for the client. */
	@SimplePropertyAttribute(name = "scheme", alias = "FSCHEME")
	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	/**
	 * Primitive booleans default to false, so a new scheme is not fixed, default or shared until a
	 * setter is called.
	 */
	@SimplePropertyAttribute(alias = "FISFIXED")
	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	@SimplePropertyAttribute(alias = "FISDEFAULT")
	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	@SimplePropertyAttribute(alias = "FISSHARE")
	public boolean isShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;
	}

	@SimplePropertyAttribute(alias = "FDESCRIPTION")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
