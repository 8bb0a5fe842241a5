package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * The filter of a report query: the conditions of the filter panel as items, the filters they were built
 * from, a common filter for each data source, the table-head conditions and the fast filter.
 */
public class FilterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<FilterItemInfo> filterItems = new ArrayList<>();
	private List<FilterItemInfo> tableHeadFilterItems = new ArrayList<>();
	private List<QFilter> qFilters = new ArrayList<>();
	private Map<String, QFilter> commFilter = new HashMap<>();
	private FastFilter fastFilter;

	public List<FilterItemInfo> getFilterItems() {
		return filterItems;
	}

	public void addFilterItem(String propName, Object value, String compareType) {
		filterItems.add(new FilterItemInfo(propName, value, compareType));
	}

	/** The first item of that property, or null. */
	public FilterItemInfo getFilterItem(String propName) {
		for (FilterItemInfo item : filterItems) {
			if (propName != null && propName.equals(item.getPropName())) {
				return item;
			}
		}
		return null;
	}

	public List<FilterItemInfo> getTableHeadFilterItems() {
		return tableHeadFilterItems;
	}

	public void setTableHeadFilterItems(List<FilterItemInfo> tableHeadFilterItems) {
		this.tableHeadFilterItems = tableHeadFilterItems;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters;
	}

	/** The common filter of a data source (an entity id), or null. */
	public QFilter getCommFilter(String entityId) {
		return commFilter == null ? null : commFilter.get(entityId);
	}

	public void setCommFilter(Map<String, QFilter> commFilter) {
		this.commFilter = commFilter;
	}

	public FastFilter getFastFilter() {
		return fastFilter;
	}

	public void setFastFilter(FastFilter fastFilter) {
		this.fastFilter = fastFilter;
	}
}
