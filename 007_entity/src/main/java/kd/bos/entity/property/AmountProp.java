/*
 * A DecimalProp subtype that only declares its own serialVersionUID.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 金额属性：精度随控制字段（币别）
 */
@KSObject
public class AmountProp extends DecimalProp {

	private static final long serialVersionUID = 968196408185819179L;
}
