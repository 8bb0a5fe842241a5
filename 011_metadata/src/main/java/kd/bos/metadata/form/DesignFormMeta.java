package kd.bos.metadata.form;

import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMeta;

/**
 * Stored row of a form (layout) metadata. A form whose id equals its entity id is the entity's own
 * form; others are layouts of that entity.
 */
@DataEntityTypeAttribute(tableName = "T_META_FORMDESIGN", dbRouteKey = "sys.meta")
public class DesignFormMeta extends DesignMeta {

	private String entityId;
	private String modifierId;
	private Date modifyDate;
	private boolean enabled = true;
	private String isvSign;
	private boolean extended = true;
	private boolean inherit = true;

	@SimplePropertyAttribute(name = "EntityId", alias = "FENTITYID")
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	@SimplePropertyAttribute(name = "ModifierId", alias = "FMODIFIERID")
	public String getModifierId() {
		return modifierId;
	}

	public void setModifierId(String modifierId) {
		this.modifierId = modifierId;
	}

	@SimplePropertyAttribute(name = "ModifyDate", alias = "FMODIFYDATE")
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	@DefaultValueAttribute("true")
	@SimplePropertyAttribute(name = "Enabled", alias = "FENABLED", dbType = 1)
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@SimplePropertyAttribute(name = "IsvSign", alias = "FISVSIGN")
	public String getIsvSign() {
		return isvSign;
	}

	public void setIsvSign(String isvSign) {
		this.isvSign = isvSign;
	}

	/**
	 * Whether the form may be extended; copied from the form root's EnableExtendProperty.
	 */
	@DefaultValueAttribute("true")
	@SimplePropertyAttribute(name = "Extended", alias = "FISEXTENDED", dbType = 1)
	public boolean isExtended() {
		return extended;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	/**
	 * Whether the form may be inherited; copied from the form root's EnableInheritProperty.
	 */
	@DefaultValueAttribute("true")
	@SimplePropertyAttribute(name = "Inherit", alias = "FISINHERIT", dbType = 1)
	public boolean isInherit() {
		return inherit;
	}

	public void setInherit(boolean inherit) {
		this.inherit = inherit;
	}
}
