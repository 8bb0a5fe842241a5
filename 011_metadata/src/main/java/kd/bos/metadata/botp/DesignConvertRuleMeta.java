/*
 * Maps a conversion rule's stored row: each annotated getter binds an ORM property name to a
 * column of T_BOTP_CONVERTRULE, on top of the columns DesignMeta maps. DesignWriteBackRuleMeta
 * inherits these same mappings for its own table.
 */
package kd.bos.metadata.botp;

import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMeta;

/**
 * Stored row of a conversion rule: beside the design columns, the source and target bill numbers
 * the rule converts between, and who changed it when.
 */
@DataEntityTypeAttribute(tableName = "T_BOTP_CONVERTRULE", dbRouteKey = "sys.meta")
public class DesignConvertRuleMeta extends DesignMeta {

	/**
	 * These hold bill numbers, not ids; RuleEnableChecker reads them back and looks each one up by
	 * FNUMBER.
	 */
	private String sourceEntityNumber;
	private String targetEntityNumber;
	private Date createDate;
	/**
	 * A boxed Long, so the modifier can be null where a long would be 0.
	 */
	private Long modifierId;
	private Date modifyDate;

	/**
	 * The name is the property name and the alias is the column read and written; changing the
	 * alias changes the column for write-back rules too.
	 */
	@SimplePropertyAttribute(name = "SourceEntityNumber", alias = "FSOURCEENTITYNUMBER")
	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public void setSourceEntityNumber(String sourceEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
	}

	@SimplePropertyAttribute(name = "TargetEntityNumber", alias = "FTARGETENTITYNUMBER")
	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	public void setTargetEntityNumber(String targetEntityNumber) {
		this.targetEntityNumber = targetEntityNumber;
	}

	@SimplePropertyAttribute(name = "CreateDate", alias = "FCREATEDATE")
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@SimplePropertyAttribute(name = "ModifierId", alias = "FMODIFIERID")
	public Long getModifierId() {
		return modifierId;
	}

	public void setModifierId(Long modifierId) {
		this.modifierId = modifierId;
	}

	@SimplePropertyAttribute(name = "ModifyDate", alias = "FMODIFYDATE")
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}
}
