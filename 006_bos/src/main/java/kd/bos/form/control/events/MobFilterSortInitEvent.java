package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.filter.mcontrol.MobSortColumn;

/**
 * Tells the listeners of the filter and sort columns a mobile filter was set up with, which they
 * may change.
 */
public class MobFilterSortInitEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient List<FilterColumn> filterColumns;

	private transient List<MobSortColumn> sortColumns;

	public MobFilterSortInitEvent(Object source, List<FilterColumn> filterColumns, List<MobSortColumn> sortColumns) {
		super(source);
		this.filterColumns = filterColumns;
		this.sortColumns = sortColumns;
	}

	public List<FilterColumn> getFilterColumns() {
		return filterColumns;
	}

	public List<MobSortColumn> getSortColumns() {
		return sortColumns;
	}
}
