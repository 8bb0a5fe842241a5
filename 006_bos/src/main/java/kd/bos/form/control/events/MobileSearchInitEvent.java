package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

/**
 * Tells the listeners of the columns a mobile search searches in, which they may change.
 */
public class MobileSearchInitEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient List<FilterColumn> filterColumns;

	public MobileSearchInitEvent(Object source, List<FilterColumn> filterColumns) {
		super(source);
		this.filterColumns = filterColumns;
	}

	public List<FilterColumn> getFilterColumns() {
		return filterColumns;
	}
}
