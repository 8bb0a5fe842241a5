/*
 * Passes the three views of a filter panel and one column list per view to filter-container-init
 * listeners; each getter returns the stored reference, so a listener editing a returned list edits
 * the list the caller passed in.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FastSearchGridView;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterGridView;
import kd.bos.filter.SchemeFilterView;

/**
 * A filter panel was set up: its three views (fast search, common filter, scheme filter) and the
 * columns of each, which listeners may adjust; the source is the panel.
 */
public class FilterContainerInitEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * All six fields are transient, so an event that is serialized and read back has null views
	 * and null column lists.
	 */
	private final transient FastSearchGridView fastSearchGridView;
	private final transient FilterGridView filterGridView;
	private final transient SchemeFilterView schemeFilterView;
	private final transient List<FilterColumn> fastFilterColumns;
	private final transient List<FilterColumn> commonFilterColumns;
	private final transient List<FilterColumn> schemeFilterColumns;

	/**
	 * No argument is checked, so a null view or list is stored and later returned as null.
	 */
	public FilterContainerInitEvent(Object source, FastSearchGridView fastSearchGridView, FilterGridView filterGridView,
			SchemeFilterView schemeFilterView, List<FilterColumn> fastFilterColumns,
			List<FilterColumn> commonFilterColumns, List<FilterColumn> schemeFilterColumns) {
		super(source);
		this.fastSearchGridView = fastSearchGridView;
		this.filterGridView = filterGridView;
		this.schemeFilterView = schemeFilterView;
		this.fastFilterColumns = fastFilterColumns;
		this.commonFilterColumns = commonFilterColumns;
		this.schemeFilterColumns = schemeFilterColumns;
	}

	public FastSearchGridView getFastSearchGridView() {
		return fastSearchGridView;
	}

	public FilterGridView getFilterGridView() {
		return filterGridView;
	}

	public SchemeFilterView getSchemeFilterView() {
		return schemeFilterView;
	}

	public List<FilterColumn> getFastFilterColumns() {
		return fastFilterColumns;
	}

	public List<FilterColumn> getCommonFilterColumns() {
		return commonFilterColumns;
	}

	public List<FilterColumn> getSchemeFilterColumns() {
		return schemeFilterColumns;
	}
}
