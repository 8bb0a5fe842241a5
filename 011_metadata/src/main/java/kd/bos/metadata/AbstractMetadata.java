package kd.bos.metadata;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * Base of the design metadata kinds (form, entity, app, print, conversion rules...). A metadata is
 * serialized to XML and stored as a DesignMeta row plus one DesignMetaL row a language; the
 * subclasses name their row types and add their own columns.
 */
public abstract class AbstractMetadata implements ISupportInitialize {

	private String id;
	private String modelType;
	private String parentId;
	private String masterId;
	private String inheritPath;
	private String bizappId;
	private String isv;
	private String isvSign;
	private String devType = "0";
	private Integer subSysId;
	private String version;
	private String modifierId;
	private Date modifyDate;
	private String mergeVersion;
	private boolean runtime;
	private MetaBuildContext buildContext;
	private List<ErrorInfo> buildErrors = new ArrayList<>();

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	@SimplePropertyAttribute
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@SimplePropertyAttribute
	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	/**
	 * Ids of the ancestors, comma separated; set by the reader, and by a save from its parent's row, not serialized.
	 */
	public String getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}

	@SimplePropertyAttribute
	public String getBizappId() {
		return bizappId;
	}

	public void setBizappId(String bizappId) {
		this.bizappId = bizappId;
	}

	@SimplePropertyAttribute
	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	public String getIsvSign() {
		return isvSign;
	}

	public void setIsvSign(String isvSign) {
		this.isvSign = isvSign;
	}

	/**
	 * "0" a metadata of its own, "1" inherited from a parent, "2" an extension of its master.
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("0")
	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public Integer getSubSysId() {
		return subSysId;
	}

	public void setSubSysId(Integer subSysId) {
		this.subSysId = subSysId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getModifierId() {
		return modifierId;
	}

	public void setModifierId(String modifierId) {
		this.modifierId = modifierId;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	/**
	 * Versions of the stored rows this metadata was merged from, comma separated.
	 */
	public String getMergeVersion() {
		return mergeVersion;
	}

	public void setMergeVersion(String mergeVersion) {
		this.mergeVersion = mergeVersion;
	}

	/**
	 * Whether it was read for running (all extensions merged) rather than for design.
	 */
	public boolean isRuntime() {
		return runtime;
	}

	public void setRuntime(boolean runtime) {
		this.runtime = runtime;
	}

	public MetaBuildContext getBuildContext() {
		return buildContext;
	}

	public void setBuildContext(MetaBuildContext buildContext) {
		this.buildContext = buildContext;
	}

	public List<ErrorInfo> getBuildErrors() {
		return buildErrors;
	}

	public void addError(ErrorInfo errorInfo) {
		buildErrors.add(errorInfo);
	}

	public abstract boolean isInitialized();

	/**
	 * Type of the main stored row (a DesignMeta subclass).
	 */
	public abstract IDataEntityType getDesingerMetaType();

	/**
	 * Type of the language rows (a DesignMetaL subclass).
	 */
	public abstract IDataEntityType getDesingerMetaLType();

	/**
	 * The main stored row for this metadata, holding xml as its data.
	 */
	public DesignMeta convertToDesignMeta(String xml) {
		DesignMeta designMeta = (DesignMeta) getDesingerMetaType().createInstance();
		designMeta.setDataXml(xml);
		setDesignMeta(designMeta);
		return designMeta;
	}

	protected void setDesignMeta(DesignMeta designMeta) {
		designMeta.setId(getId());
		designMeta.setModelType(getModelType());
		designMeta.setParentId(getParentId());
		designMeta.setMasterId(getMasterId());
		FormMetadataConverter.restoreInheritPath(this, getDesingerMetaType().getAlias());
		designMeta.setInheritPath(getInheritPath());
		designMeta.setBizappId(getBizappId());
		designMeta.setIsv(getIsv());
		designMeta.setDevType(getDevType());
		designMeta.setSubSysId(getSubSysId());
		designMeta.setVersion(getVersion());
	}

	/**
	 * The language row of localeId for this metadata, holding xml as its data.
	 */
	public DesignMetaL convertToDesignMetaL(String localeId, String xml) {
		DesignMetaL designMetaL = (DesignMetaL) getDesingerMetaLType().createInstance();
		designMetaL.setDataXml(xml);
		setDesignMetaL(localeId, designMetaL);
		return designMetaL;
	}

	protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
		designMetaL.setPkId(Uuid16.create().toString());
		designMetaL.setId(getId());
		designMetaL.setLocaleId(localeId);
	}

	/**
	 * Takes the row's columns that the XML does not hold.
	 */
	public void convertFromDesignMeta(DesignMeta designMeta) {
		setId(designMeta.getId());
		setModelType(designMeta.getModelType());
		setParentId(designMeta.getParentId());
		setMasterId(designMeta.getMasterId());
		setInheritPath(designMeta.getInheritPath());
		if (designMeta.getBizappId() != null && designMeta.getBizappId().trim().length() > 0) {
			setBizappId(designMeta.getBizappId());
		}
		setIsv(designMeta.getIsv());
		setDevType(designMeta.getDevType());
		setSubSysId(designMeta.getSubSysId());
		setVersion(designMeta.getVersion());
	}

	/**
	 * What the designer opens: the subclasses add the serialized metadata and their controls.
	 */
	public Map<String, Object> buildDesignMeta(String lang) {
		Map<String, Object> clientMeta = new HashMap<>();
		clientMeta.put("modelType", getModelType());
		clientMeta.put("modifyDate", getModifyDate());
		return clientMeta;
	}

	/**
	 * Fills the terms (translated texts) of this metadata; nothing to fill here.
	 */
	protected void fillTermRes() {
	}

	/**
	 * Applies terms read from the term table, by resource key and then locale; a metadata without
	 * translatable texts ignores them.
	 */
	public void fillTermRes(Map<String, Map<String, Object>> map) {
	}
}
