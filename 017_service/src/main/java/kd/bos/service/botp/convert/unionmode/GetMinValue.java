/*
 * Returns the smallest number among the distinct source rows, or null when none has a number.
 */
package kd.bos.service.botp.convert.unionmode;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 汇总模式--最小值
 */
public class GetMinValue extends NumberUnionMode {

	@Override
	public Object getValue(Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows) {
		BigDecimal min = null;
		for (BigDecimal number : getNumbers(fldProperties, sourceRows)) {
			// The strict less-than keeps the first of equal values, e.g. 1.0 over a later 1.00.
			if (min == null || number.compareTo(min) < 0) {
				min = number;
			}
		}
		return min;
	}
}
