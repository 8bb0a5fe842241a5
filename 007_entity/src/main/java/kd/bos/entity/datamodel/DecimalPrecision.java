/*
 * Passes the format object to the parent constructor, then switches sign display off.
 */
package kd.bos.entity.datamodel;

import kd.bos.entity.format.FormatObject;

/**
 * 小数、数量的精度：按用户的数字格式显示，不带货币符号
 */
public class DecimalPrecision extends NumberPrecision {

	public DecimalPrecision(FormatObject formatObject) {
		super(formatObject);
		setShowSign(false);
	}
}
