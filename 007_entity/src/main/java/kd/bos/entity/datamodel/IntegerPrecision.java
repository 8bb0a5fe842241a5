/*
 * Fixes a number's display to whole numbers with no sign.
 */
package kd.bos.entity.datamodel;

import kd.bos.entity.format.FormatObject;

/**
 * 整数的精度：没有小数位，不带货币符号
 */
public class IntegerPrecision extends NumberPrecision {

	public IntegerPrecision(FormatObject formatObject) {
		super(formatObject);
		// Set after the super call so they replace the base defaults of -1 places and a shown
		// sign.
		setPrecision(0);
		setShowSign(false);
	}
}
