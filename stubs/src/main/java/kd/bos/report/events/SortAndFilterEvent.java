// Stand-in for the platform's SortAndFilterEvent: how a report column is sorted and filtered.
package kd.bos.report.events;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class SortAndFilterEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String columnName;
	private boolean sort = true;
	private boolean filter = true;
	private LocaleString displayName;

	public SortAndFilterEvent(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName() {
		return columnName;
	}

	/** The column's title; null when not set. */
	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	public boolean isSort() {
		return sort;
	}

	public void setSort(boolean sort) {
		this.sort = sort;
	}

	public boolean isFilter() {
		return filter;
	}

	public void setFilter(boolean filter) {
		this.filter = filter;
	}
}
