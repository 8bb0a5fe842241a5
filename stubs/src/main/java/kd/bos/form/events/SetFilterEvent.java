// Stand-in for the platform's SetFilterEvent: lets plug-ins add conditions and an order to the base data a filter offers; the source is the filter control.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient List<QFilter> qFilters;

	private String orderBy;

	private transient List<QFilter> basedataCoreQFilters = new ArrayList<>();

	private transient QFilter specialDataPermQFilter;

	public SetFilterEvent(Object source, List<QFilter> qFilters, String orderBy) {
		super(source);
		this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
		this.orderBy = orderBy;
	}

	/**
	 * The conditions on the base data offered, which plug-ins may add to.
	 */
	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * The conditions of the base data's own controllers, kept apart from the plug-ins' ones.
	 */
	public List<QFilter> getBasedataCoreQFilters() {
		return basedataCoreQFilters;
	}

	public QFilter getSpecialDataPermQFilter() {
		return specialDataPermQFilter;
	}

	public void setSpecialDataPermQFilter(QFilter specialDataPermQFilter) {
		this.specialDataPermQFilter = specialDataPermQFilter;
	}

	/**
	 * The plug-ins' conditions, with the special data permission's when there is one; the list is
	 * the event's own, so what is added to it stays with the event.
	 */
	public List<QFilter> getMergeQFilters() {
		if (specialDataPermQFilter != null && !qFilters.contains(specialDataPermQFilter)) {
			qFilters.add(specialDataPermQFilter);
		}
		return qFilters;
	}

	/**
	 * All the conditions joined with "and": the merged ones and the controllers' ones; null when
	 * there is none.
	 */
	public QFilter joinAllQFiltersToAnd() {
		QFilter result = null;
		List<QFilter> all = new ArrayList<>(getMergeQFilters());
		all.addAll(basedataCoreQFilters);
		for (QFilter filter : all) {
			if (filter != null) {
				result = result == null ? filter.copy() : result.and(filter);
			}
		}
		return result;
	}
}
