package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The filter rows one part of a filter panel sent, under the key of that part (fastfilter,
 * customfilter or schemefilter). Each row maps "FieldName", "Compare" and "Value" to their
 * lists.
 */
public class FilterValueGroup {

	private static final String FIELD_NAME = "FieldName";

	private static final String VALUE = "Value";

	private String filterKey;

	private List<Map<String, List<Object>>> filterValues = new ArrayList<>();

	public FilterValueGroup() {
	}

	public FilterValueGroup(String filterKey, List<Map<String, List<Object>>> filterValues) {
		this.filterKey = filterKey;
		setFilterValues(filterValues);
	}

	public String getFilterKey() {
		return filterKey;
	}

	public void setFilterKey(String filterKey) {
		this.filterKey = filterKey;
	}

	public List<Map<String, List<Object>>> getFilterValues() {
		return filterValues;
	}

	public void setFilterValues(List<Map<String, List<Object>>> filterValues) {
		this.filterValues = filterValues == null ? new ArrayList<>() : filterValues;
	}

	/**
	 * A copy of the rows, which the caller may change.
	 */
	public List<Map<String, List<Object>>> createFilterValuesList() {
		return new ArrayList<>(filterValues);
	}

	public boolean isEmpty() {
		return filterValues.isEmpty();
	}

	/**
	 * Puts the values of each row under each of the row's field names; a later row for the same
	 * field replaces an earlier one.
	 */
	void putValues(Map<String, List<Object>> filters) {
		for (Map<String, List<Object>> row : filterValues) {
			List<Object> fieldNames = row.get(FIELD_NAME);
			if (fieldNames == null) {
				continue;
			}
			List<Object> values = row.get(VALUE) == null ? new ArrayList<>() : row.get(VALUE);
			for (Object fieldName : fieldNames) {
				if (fieldName != null) {
					filters.put(fieldName.toString(), values);
				}
			}
		}
	}
}
