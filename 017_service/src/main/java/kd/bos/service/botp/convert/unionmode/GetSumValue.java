/*
 * Adds the numbers of the distinct source rows, so a head value repeated across entry rows is
 * added once; no numbers give zero.
 */
package kd.bos.service.botp.convert.unionmode;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 汇总模式--合计
 */
public class GetSumValue extends NumberUnionMode {

	@Override
	public Object getValue(Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows) {
		BigDecimal sum = BigDecimal.ZERO;
		for (BigDecimal number : getNumbers(fldProperties, sourceRows)) {
			sum = sum.add(number);
		}
		return sum;
	}
}
