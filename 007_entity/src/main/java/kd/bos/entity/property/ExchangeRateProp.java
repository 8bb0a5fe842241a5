/*
 * Decimal property that adds nothing but its own type and serial ID.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 汇率属性
 */
@KSObject
public class ExchangeRateProp extends DecimalProp {

	private static final long serialVersionUID = 892723338049442008L;
}
