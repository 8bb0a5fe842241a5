package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * What a mobile search was last searched with, kept in the page's cache as text: the text typed
 * and the filter rows made of it.
 */
public class MobileSearchFilterValues {

	private String searchText;

	private List<Map<String, List<Object>>> filterValues = new ArrayList<>();

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public List<Map<String, List<Object>>> getFilterValues() {
		return filterValues;
	}

	public void setFilterValues(List<Map<String, List<Object>>> filterValues) {
		this.filterValues = filterValues == null ? new ArrayList<>() : filterValues;
	}

	public String serialize() {
		return SerializationUtils.toJsonString(this);
	}

	public static MobileSearchFilterValues deSerialize(String text) {
		return SerializationUtils.fromJsonString(text, MobileSearchFilterValues.class);
	}
}
