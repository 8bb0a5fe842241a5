/*
 * Unwraps each FilterValue into its plain value, keeping the order and keeping null entries as
 * null. An empty list is returned when neither source has values.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 按过滤行保存的值取比较值：有基础资料内码时取内码，否则取比较值
 */
public class DefaultFilterValueSetter implements IFilterValueSetter {

	@Override
	public List<Object> getFieldValue(SimpleFilterRow filterRow) {
		// An empty id list counts as absent, so the compare values are used instead.
		List<FilterValue> values = filterRow.getBaseDataIds() != null && !filterRow.getBaseDataIds().isEmpty()
				? filterRow.getBaseDataIds() : filterRow.getValue();
		List<Object> result = new ArrayList<>();
		if (values != null) {
			for (FilterValue value : values) {
				result.add(value == null ? null : value.getValue());
			}
		}
		return result;
	}
}
