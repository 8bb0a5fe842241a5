package kd.bos.filter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterValueGroup;

/**
 * The conditions a filter panel was last searched with, kept in the page's cache between
 * requests: the fast search rows, the rows of the common or scheme filter, and the entry
 * searched.
 */
public class FilterContainerFilterValues {

	private static final String FASTFILTER = "fastfilter";

	private FilterValueGroup fastFilterValues = new FilterValueGroup(FASTFILTER, null);

	private FilterValueGroup otherFilterValues = new FilterValueGroup();

	private String entryEntity;

	public FilterContainerFilterValues() {
	}

	public FilterContainerFilterValues(List<Map<String, List<Object>>> fastFilterValues, String otherFilterKey,
			List<Map<String, List<Object>>> otherFilterValues, String entryEntity) {
		this.fastFilterValues = new FilterValueGroup(FASTFILTER, fastFilterValues);
		this.otherFilterValues = new FilterValueGroup(otherFilterKey, otherFilterValues);
		this.entryEntity = entryEntity;
	}

	public FilterValueGroup getFastFilterValues() {
		return fastFilterValues;
	}

	public void setFastFilterValues(FilterValueGroup fastFilterValues) {
		this.fastFilterValues = fastFilterValues;
	}

	public FilterValueGroup getOtherFilterValues() {
		return otherFilterValues;
	}

	public void setOtherFilterValues(FilterValueGroup otherFilterValues) {
		this.otherFilterValues = otherFilterValues;
	}

	public String getEntryEntity() {
		return entryEntity;
	}

	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
	}

	/**
	 * Whether no search was kept: neither fast nor other rows.
	 */
	public boolean isEmpty() {
		return fastFilterValues.isEmpty() && otherFilterValues.isEmpty();
	}

	/**
	 * The rows by the key of the part of the panel they came from, as a search takes them.
	 */
	public Map<String, List<Map<String, List<Object>>>> createMapFilterValues() {
		Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
		if (isEmpty()) {
			return filterValues;
		}
		filterValues.put(FASTFILTER, fastFilterValues.createFilterValuesList());
		if (otherFilterValues.getFilterKey() != null) {
			filterValues.put(otherFilterValues.getFilterKey(), otherFilterValues.createFilterValuesList());
		}
		return filterValues;
	}
}
