/*
 * Adds no behavior of its own; NumberPrecision handles everything based on the FormatObject.
 */
package kd.bos.entity.datamodel;

import kd.bos.entity.format.FormatObject;

/**
 * 金额、单价的精度：按用户的币别格式显示，带货币符号
 */
public class AmountPrecision extends NumberPrecision {

	public AmountPrecision(FormatObject formatObject) {
		super(formatObject);
	}
}
