package kd.bos.metadata;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Main stored row of a design metadata: its identity, its place in the inheritance chain and the
 * metadata itself as XML (FDATA), holding only what differs from the parent metadata.
 */
public class DesignMeta extends AbstractDesignMeta {

	private String modelType;
	private String parentId;
	private String masterId;
	private String inheritPath;
	private String dataXml;
	private String version;
	private String bizappId;
	private String isv;
	private String devType = "0";
	private Integer subSysId;
	private boolean template;

	@Override
	@SimplePropertyAttribute(name = "Id", alias = "FID", isPrimaryKey = true)
	public String getId() {
		return super.getId();
	}

	@Override
	@SimplePropertyAttribute(name = "Number", alias = "FNUMBER")
	public String getNumber() {
		return super.getNumber();
	}

	@SimplePropertyAttribute(name = "ModelType", alias = "FMODELTYPE")
	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	@SimplePropertyAttribute(name = "ParentId", alias = "FPARENTID")
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * The metadata this one extends; blank when it is its own master.
	 */
	@SimplePropertyAttribute(name = "MasterId", alias = "FMASTERID")
	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	/**
	 * Ids of the ancestors, comma separated.
	 */
	@SimplePropertyAttribute(name = "InheritPath", alias = "FINHERITPATH")
	public String getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}

	@SimplePropertyAttribute(name = "DataXml", alias = "FDATA")
	public String getDataXml() {
		return dataXml;
	}

	public void setDataXml(String dataXml) {
		this.dataXml = dataXml;
	}

	@SimplePropertyAttribute(name = "Version", alias = "FVERSION")
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@SimplePropertyAttribute(name = "BizappId", alias = "FBIZAPPID")
	public String getBizappId() {
		return bizappId;
	}

	public void setBizappId(String bizappId) {
		this.bizappId = bizappId;
	}

	@SimplePropertyAttribute(name = "Isv", alias = "FISV")
	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	/**
	 * "0" a metadata of its own, "1" inherited from a parent, "2" an extension of its master.
	 */
	@DefaultValueAttribute("0")
	@SimplePropertyAttribute(name = "DevType", alias = "FTYPE")
	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	@SimplePropertyAttribute(name = "SubSysId", alias = "FSUBSYSID")
	public Integer getSubSysId() {
		return subSysId;
	}

	public void setSubSysId(Integer subSysId) {
		this.subSysId = subSysId;
	}

	@SimplePropertyAttribute(name = "Template", alias = "FISTEMPLATE", dbType = 1)
	public boolean isTemplate() {
		return template;
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}
}
