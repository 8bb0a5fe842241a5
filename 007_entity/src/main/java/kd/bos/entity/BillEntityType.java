/*
 * Extends the main entity type with the keys of a bill's number, status and type fields, the forms
 * for its type and bill parameters, a default layout setting and the key of a field that records
 * the entity type. The values are plain properties with getters and setters. BasedataEntityType
 * builds on this class.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 单据主实体：在主实体之上记录单据编号、单据状态、单据类型等字段的标识，以及单据参数表单
 */
@KSObject
public class BillEntityType extends MainEntityType {

	private static final long serialVersionUID = -4452637316745478367L;

	/**
	 * These fields hold the keys of fields or forms, not bill values, and all start null, so
	 * callers must allow for an entity with no bill number, status or type field.
	 */
	private String billNo;
	private String billStatus;
	private String billType;
	private String billTypePara;
	private String billParameter;
	private String defaultPageSetting;
	private String entityTypeId;

	public BillEntityType() {
	}

	/**
	 * Passes the entity name to MainEntityType; the keys below are set afterwards.
	 */
	public BillEntityType(String name) {
		super(name);
	}

	/**
	 * 单据编号字段标识
	 */
	@KSMethod
	@SimplePropertyAttribute
	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	/**
	 * 单据状态字段标识
	 */
	@KSMethod
	@SimplePropertyAttribute
	public String getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(String billStatus) {
		this.billStatus = billStatus;
	}

	/**
	 * 单据类型字段标识
	 */
	@KSMethod
	@SimplePropertyAttribute
	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	/**
	 * 单据类型参数表单标识
	 */
	@SimplePropertyAttribute
	public String getBillTypePara() {
		return billTypePara;
	}

	public void setBillTypePara(String billTypePara) {
		this.billTypePara = billTypePara;
	}

	/**
	 * 单据参数表单标识
	 */
	@SimplePropertyAttribute
	public String getBillParameter() {
		return billParameter;
	}

	public void setBillParameter(String billParameter) {
		this.billParameter = billParameter;
	}

	/**
	 * 默认布局设置（JSON）
	 */
	@SimplePropertyAttribute
	public String getDefaultPageSetting() {
		return defaultPageSetting;
	}

	public void setDefaultPageSetting(String defaultPageSetting) {
		this.defaultPageSetting = defaultPageSetting;
	}

	/**
	 * 记录实体类型的字段标识；设置时新建的单据会记下实际的实体标识
	 */
	@SimplePropertyAttribute
	public String getEntityTypeId() {
		return entityTypeId;
	}

	/**
	 * Null leaves new bills without a recorded entity id.
	 */
	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}
}
