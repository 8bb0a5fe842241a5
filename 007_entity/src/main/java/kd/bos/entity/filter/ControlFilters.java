package kd.bos.entity.filter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The values a filter panel was last searched with, by field name: those of its other rows, and
 * over them those of its fast search.
 */
public class ControlFilters {

	private Map<String, List<Object>> filters = new HashMap<>();

	public ControlFilters() {
	}

	public ControlFilters(FilterValueGroup fastFilterValues, FilterValueGroup otherFilterValues) {
		if (otherFilterValues != null) {
			otherFilterValues.putValues(filters);
		}
		if (fastFilterValues != null) {
			fastFilterValues.putValues(filters);
		}
	}

	public Map<String, List<Object>> getFilters() {
		return filters;
	}

	/**
	 * The values the field was searched with, or null.
	 */
	public List<Object> getFilter(String fieldName) {
		return filters.get(fieldName);
	}
}
