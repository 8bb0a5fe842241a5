/*
 * Adds two settings to BasedataProp, each a plain field behind a getter marked
 * @SimplePropertyAttribute; nothing in this class reads them.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSObject;

/**
 * 计量单位属性：引用计量单位；数量的精度随单位，可再按物料字段的物料取单位精度
 */
@KSObject
public class UnitProp extends BasedataProp {

	private static final long serialVersionUID = -8013637460935618429L;

	/**
	 * Null until set.
	 */
	private String materielField;
	/**
	 * False unless set.
	 */
	private boolean followUnitToChange;

	/**
	 * 决定单位精度的物料字段
	 */
	@SimplePropertyAttribute
	public String getMaterielField() {
		return materielField;
	}

	public void setMaterielField(String materielField) {
		this.materielField = materielField;
	}

	/**
	 * 单位改变时，数量是否按新单位换算
	 */
	@SimplePropertyAttribute
	public boolean isFollowUnitToChange() {
		return followUnitToChange;
	}

	public void setFollowUnitToChange(boolean followUnitToChange) {
		this.followUnitToChange = followUnitToChange;
	}
}
