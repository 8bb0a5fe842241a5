/*
 * Maps one row of T_META_BIZAPP on the sys.meta route to an object. Each annotated getter is a
 * property: its name is used in serialized text, and its alias is the column it is stored in. The
 * class is one of the types the DeployMetadata binder knows, so these rows can also travel in
 * deployment files. Every accessor is a plain get or set with no checks or conversion, so any
 * value, null included, passes through unchanged.
 */
package kd.bos.metadata.devportal;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMeta;

/**
 * Stored row of an app: beside the design columns, the app's settings that are read without
 * reading the app metadata (its cloud, main form, images, deploy status...), and who created and
 * changed it when.
 */
@DataEntityTypeAttribute(tableName = "T_META_BIZAPP", dbRouteKey = "sys.meta")
public class DesignAppMeta extends DesignMeta {

	/**
	 * Flags and kinds such as this one, openType, userType and visible are kept as strings, so
	 * whatever text the column holds comes back as is. Nothing in this class parses or validates
	 * them.
	 */
	private String allUserApp;
	private String backImage;
	private String bizCloudID;
	private String dbRoute;
	private String dependency;
	private String dependencyID;
	/**
	 * This field and seq, creater and modifier use wrapper types, so a null column stays null
	 * instead of becoming 0. Callers must check for null before unboxing.
	 */
	private Long industryId;
	private String refAppId;
	private String deployStatus;
	private String helpURL;
	private String image;
	private String label;
	private String mainFormID;
	private String mainFormName;
	private String mainFormType;
	private String homeURL;
	private String openType;
	/**
	 * The type is Short, so a stored order value must lie between -32768 and 32767.
	 */
	private Short seq;
	private String simpleNumber;
	private String userType;
	private String orgFunc;
	private String visible;
	private String description;
	private String appVersion;
	private Long creater;
	/**
	 * Both dates are set and returned as the same Date object, not a copy. A caller that changes
	 * the returned Date therefore changes this row's value too.
	 */
	private java.util.Date createDate;
	private Long modifier;
	private java.util.Date modifyDate;

	/**
	 * Name and alias follow one pattern in this class: the name is the field name with a capital
	 * first letter, and the alias is F followed by that name in upper case, e.g. AllUserApp and
	 * FALLUSERAPP. Creater and Modifier are the only exceptions.
	 */
	@SimplePropertyAttribute(name = "AllUserApp", alias = "FALLUSERAPP")
	public String getAllUserApp() {
		return allUserApp;
	}

	public void setAllUserApp(String allUserApp) {
		this.allUserApp = allUserApp;
	}

	@SimplePropertyAttribute(name = "BackImage", alias = "FBACKIMAGE")
	public String getBackImage() {
		return backImage;
	}

	public void setBackImage(String backImage) {
		this.backImage = backImage;
	}

	@SimplePropertyAttribute(name = "BizCloudID", alias = "FBIZCLOUDID")
	public String getBizCloudID() {
		return bizCloudID;
	}

	public void setBizCloudID(String bizCloudID) {
		this.bizCloudID = bizCloudID;
	}

	@SimplePropertyAttribute(name = "DbRoute", alias = "FDBROUTE")
	public String getDbRoute() {
		return dbRoute;
	}

	public void setDbRoute(String dbRoute) {
		this.dbRoute = dbRoute;
	}

	@SimplePropertyAttribute(name = "Dependency", alias = "FDEPENDENCY")
	public String getDependency() {
		return dependency;
	}

	public void setDependency(String dependency) {
		this.dependency = dependency;
	}

	/**
	 * Dependency and DependencyID are separate columns, and no code here keeps them consistent.
	 * Setting one leaves the other as it was.
	 */
	@SimplePropertyAttribute(name = "DependencyID", alias = "FDEPENDENCYID")
	public String getDependencyID() {
		return dependencyID;
	}

	public void setDependencyID(String dependencyID) {
		this.dependencyID = dependencyID;
	}

	@SimplePropertyAttribute(name = "IndustryId", alias = "FINDUSTRYID")
	public Long getIndustryId() {
		return industryId;
	}

	public void setIndustryId(Long industryId) {
		this.industryId = industryId;
	}

	@SimplePropertyAttribute(name = "RefAppId", alias = "FREFAPPID")
	public String getRefAppId() {
		return refAppId;
	}

	public void setRefAppId(String refAppId) {
		this.refAppId = refAppId;
	}

	@SimplePropertyAttribute(name = "DeployStatus", alias = "FDEPLOYSTATUS")
	public String getDeployStatus() {
		return deployStatus;
	}

	public void setDeployStatus(String deployStatus) {
		this.deployStatus = deployStatus;
	}

	@SimplePropertyAttribute(name = "HelpURL", alias = "FHELPURL")
	public String getHelpURL() {
		return helpURL;
	}

	public void setHelpURL(String helpURL) {
		this.helpURL = helpURL;
	}

	@SimplePropertyAttribute(name = "Image", alias = "FIMAGE")
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@SimplePropertyAttribute(name = "Label", alias = "FLABEL")
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * MainFormID, MainFormName and MainFormType are three independent columns. Setting the id does
	 * not refresh the name or the type.
	 */
	@SimplePropertyAttribute(name = "MainFormID", alias = "FMAINFORMID")
	public String getMainFormID() {
		return mainFormID;
	}

	public void setMainFormID(String mainFormID) {
		this.mainFormID = mainFormID;
	}

	@SimplePropertyAttribute(name = "MainFormName", alias = "FMAINFORMNAME")
	public String getMainFormName() {
		return mainFormName;
	}

	public void setMainFormName(String mainFormName) {
		this.mainFormName = mainFormName;
	}

	@SimplePropertyAttribute(name = "MainFormType", alias = "FMAINFORMTYPE")
	public String getMainFormType() {
		return mainFormType;
	}

	public void setMainFormType(String mainFormType) {
		this.mainFormType = mainFormType;
	}

	@SimplePropertyAttribute(name = "HomeURL", alias = "FHOMEURL")
	public String getHomeURL() {
		return homeURL;
	}

	public void setHomeURL(String homeURL) {
		this.homeURL = homeURL;
	}

	@SimplePropertyAttribute(name = "OpenType", alias = "FOPENTYPE")
	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	@SimplePropertyAttribute(name = "Seq", alias = "FSEQ")
	public Short getSeq() {
		return seq;
	}

	public void setSeq(Short seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(name = "SimpleNumber", alias = "FSIMPLENUMBER")
	public String getSimpleNumber() {
		return simpleNumber;
	}

	public void setSimpleNumber(String simpleNumber) {
		this.simpleNumber = simpleNumber;
	}

	@SimplePropertyAttribute(name = "UserType", alias = "FUSERTYPE")
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	@SimplePropertyAttribute(name = "OrgFunc", alias = "FORGFUNC")
	public String getOrgFunc() {
		return orgFunc;
	}

	public void setOrgFunc(String orgFunc) {
		this.orgFunc = orgFunc;
	}

	@SimplePropertyAttribute(name = "Visible", alias = "FVISIBLE")
	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	@SimplePropertyAttribute(name = "Description", alias = "FDESCRIPTION")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@SimplePropertyAttribute(name = "AppVersion", alias = "FAPPVERSION")
	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * The property is named Creater but stored in FCREATORID. Serialized text uses the name and
	 * the table uses the alias, so a search for a column by the property name finds nothing.
	 */
	@SimplePropertyAttribute(name = "Creater", alias = "FCREATORID")
	public Long getCreater() {
		return creater;
	}

	public void setCreater(Long creater) {
		this.creater = creater;
	}

	@SimplePropertyAttribute(name = "CreateDate", alias = "FCREATEDATE")
	public java.util.Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(java.util.Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * As with Creater, the alias FMODIFIERID differs from the property name.
	 */
	@SimplePropertyAttribute(name = "Modifier", alias = "FMODIFIERID")
	public Long getModifier() {
		return modifier;
	}

	public void setModifier(Long modifier) {
		this.modifier = modifier;
	}

	/**
	 * Only these setters assign the dates; nothing in this class fills them in when a row is
	 * saved.
	 */
	@SimplePropertyAttribute(name = "ModifyDate", alias = "FMODIFYDATE")
	public java.util.Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(java.util.Date modifyDate) {
		this.modifyDate = modifyDate;
	}
}
