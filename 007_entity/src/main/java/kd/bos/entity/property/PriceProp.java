/*
 * Inherits all amount behaviour unchanged; the type itself marks a price field.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 单价属性：精度随控制字段（币别）的单价精度
 */
@KSObject
public class PriceProp extends AmountProp {

	private static final long serialVersionUID = 5475270654777870840L;
}
