package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 数量属性：精度随控制字段（计量单位）
 */
@KSObject
public class QtyProp extends DecimalProp {

	private static final long serialVersionUID = 8490539026135319669L;

	private String relatedUnit;

	/**
	 * The key of the unit field the quantity is measured in.
	 */
	public String getRelatedUnit() {
		return relatedUnit;
	}

	public void setRelatedUnit(String relatedUnit) {
		this.relatedUnit = relatedUnit;
	}
}
