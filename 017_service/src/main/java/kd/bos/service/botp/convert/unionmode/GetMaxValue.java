/*
 * Returns the largest number among the distinct source rows, or null when none has a number.
 */
package kd.bos.service.botp.convert.unionmode;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 汇总模式--最大值
 */
public class GetMaxValue extends NumberUnionMode {

	@Override
	public Object getValue(Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows) {
		BigDecimal max = null;
		for (BigDecimal number : getNumbers(fldProperties, sourceRows)) {
			// compareTo ignores scale, so of 2.0 and 2.00 the first one seen is kept.
			if (max == null || number.compareTo(max) > 0) {
				max = number;
			}
		}
		return max;
	}
}
