package kd.bos.service.botp.convert.unionmode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Base of the modes that combine numbers: the values of the distinct source rows as decimals,
 * leaving out those without a value.
 */
abstract class NumberUnionMode extends AbstractUnionMode {

	protected List<BigDecimal> getNumbers(Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows) {
		List<BigDecimal> numbers = new ArrayList<>(sourceRows.size());
		for (Object value : getDistinctValues(fldProperties, sourceRows)) {
			if (value instanceof BigDecimal) {
				numbers.add((BigDecimal) value);
			} else if (value instanceof Number || (value instanceof String && !((String) value).trim().isEmpty())) {
				numbers.add(new BigDecimal(value.toString().trim()));
			}
		}
		return numbers;
	}
}
