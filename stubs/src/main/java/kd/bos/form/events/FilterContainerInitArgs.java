// Stand-in for the platform's FilterContainerInitArgs: hands the filter panel's init to list plug-ins, which may set its columns up.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.FilterContainerInitEvent;

public class FilterContainerInitArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient FilterContainerInitEvent filterContainerInitEvent;

	public FilterContainerInitArgs(FilterContainerInitEvent filterContainerInitEvent) {
		super(filterContainerInitEvent.getSource());
		this.filterContainerInitEvent = filterContainerInitEvent;
	}

	public FilterContainerInitEvent getFilterContainerInitEvent() {
		return filterContainerInitEvent;
	}

	/**
	 * The common filter column of the given field, or null when the panel has none.
	 */
	public FilterColumn getFilterColumn(String fieldName) {
		for (FilterColumn column : filterContainerInitEvent.getCommonFilterColumns()) {
			if (fieldName.equals(column.getFieldName())) {
				return column;
			}
		}
		return null;
	}
}
