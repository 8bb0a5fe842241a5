/*
 * Averages the numbers of the distinct source rows, converted and filtered by NumberUnionMode.
 */
package kd.bos.service.botp.convert.unionmode;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 汇总模式--平均值
 */
public class GetAverageValue extends NumberUnionMode {

	@Override
	public Object getValue(Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows) {
		List<BigDecimal> numbers = getNumbers(fldProperties, sourceRows);
		// With no numbers the result is zero, not null.
		if (numbers.isEmpty()) {
			return BigDecimal.ZERO;
		}
		BigDecimal sum = BigDecimal.ZERO;
		for (BigDecimal number : numbers) {
			sum = sum.add(number);
		}
		// Division keeps 16 significant digits, e.g. 10 / 3 gives 3.333333333333333.
		return sum.divide(BigDecimal.valueOf(numbers.size()), MathContext.DECIMAL64);
	}
}
