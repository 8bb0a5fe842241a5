/*
 * Counts the distinct source rows whose value is not null and returns the count as a BigDecimal,
 * so no rows give 0.
 */
package kd.bos.service.botp.convert.unionmode;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 汇总模式--计数：有值的源单行数
 */
public class GetCountValue extends AbstractUnionMode {

	@Override
	public Object getValue(Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows) {
		int count = 0;
		for (Object value : getDistinctValues(fldProperties, sourceRows)) {
			// Only null is skipped; an empty string still counts.
			if (value != null) {
				count++;
			}
		}
		return BigDecimal.valueOf(count);
	}
}
