package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The common filter of a filter panel: a row of columns with drop-down choices, some of whose
 * base data depend on the values chosen in others. The columns share one map of the values
 * chosen, by field name.
 */
public class FilterGridView extends AbstractFilterGridView {

	private Map<String, List<DependField>> dependFieldMap = new HashMap<>();

	private Map<String, List<Object>> commonFilters = new HashMap<>();

	private String selectedCommomFilterFieldName = "";

	private List<Object> selectedCommomFilterFieldValues = new ArrayList<>();

	@Override
	public String getClientKey() {
		return "common";
	}

	public void setDependFieldMap(Map<String, List<DependField>> dependFieldMap) {
		this.dependFieldMap = dependFieldMap == null ? new HashMap<>() : dependFieldMap;
	}

	/**
	 * The field whose values were last picked in an F7, so that they stay among its choices.
	 */
	public void setSelectedCommomFilterFieldName(String selectedCommomFilterFieldName) {
		this.selectedCommomFilterFieldName = selectedCommomFilterFieldName;
	}

	public void setSelectedCommomFilterFieldValues(List<Object> selectedCommomFilterFieldValues) {
		this.selectedCommomFilterFieldValues = selectedCommomFilterFieldValues == null ? new ArrayList<>()
				: selectedCommomFilterFieldValues;
	}

	/**
	 * Hands each common column the depending fields, the shared values and, for the field last
	 * picked in an F7, the values picked, before the columns set themselves up.
	 */
	@Override
	public void initProperties() {
		for (FilterColumn filterColumn : getFilterColumns()) {
			if (filterColumn instanceof CommonFilterColumn) {
				CommonFilterColumn column = (CommonFilterColumn) filterColumn;
				column.setDependFieldMap(dependFieldMap);
				column.setCommonFilters(commonFilters);
				if (selectedCommomFilterFieldName != null
						&& selectedCommomFilterFieldName.equals(column.getFieldName())) {
					column.setSelectedCommomFilterFieldValues(selectedCommomFilterFieldValues);
				}
			}
		}
		super.initProperties();
	}

	/**
	 * The values the columns were searched with, by the columns' field names.
	 */
	public Map<String, List<Object>> getCommonFilters(Set<FilterColumn> filterColumns,
			Map<String, List<Object>> controlFilters) {
		Map<String, List<Object>> filters = new HashMap<>();
		for (FilterColumn filterColumn : filterColumns) {
			List<Object> values = controlFilters.get(filterColumn.getFilterFieldName());
			if (values != null) {
				filters.put(filterColumn.getFieldName(), values);
			}
		}
		return filters;
	}

	/**
	 * The values chosen in the columns, shared by them all.
	 */
	public Map<String, List<Object>> getCommonFilters() {
		return commonFilters;
	}

	public void setCommonFilters(Map<String, List<Object>> commonFilters) {
		this.commonFilters = commonFilters == null ? new HashMap<>() : commonFilters;
		for (FilterColumn filterColumn : getFilterColumns()) {
			if (filterColumn instanceof CommonFilterColumn) {
				((CommonFilterColumn) filterColumn).setCommonFilters(this.commonFilters);
			}
		}
	}

	/**
	 * Restricts the base data of each depending column to the values chosen in the columns it
	 * depends on.
	 */
	public void initDependFilterColumns(List<FilterColumn> filterColumns) {
		for (FilterColumn filterColumn : filterColumns) {
			List<DependField> dependFields = dependFieldMap.get(filterColumn.getFieldName());
			if (dependFields == null || !(filterColumn instanceof CommonFilterColumn)) {
				continue;
			}
			CommonFilterColumn column = (CommonFilterColumn) filterColumn;
			column.setCommonFilters(commonFilters);
			for (DependField dependField : dependFields) {
				column.addDependFilter(dependField);
			}
		}
	}
}
