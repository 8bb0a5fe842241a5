// Stand-in for the platform's FilterColumnSetFilterEvent: the set-filter event of one filter column, with the values chosen in the other columns of its panel.
package kd.bos.form.events;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class FilterColumnSetFilterEvent extends SetFilterEvent {

	private static final long serialVersionUID = 1L;

	private transient Map<String, List<Object>> commonFilters;

	public FilterColumnSetFilterEvent(Object source, List<QFilter> qFilters, String orderBy,
			Map<String, List<Object>> commonFilters) {
		super(source, qFilters, orderBy);
		this.commonFilters = commonFilters == null ? new HashMap<>() : commonFilters;
	}

	/**
	 * The values chosen in the other columns of the panel, by field name.
	 */
	public Map<String, List<Object>> getCommonFilters() {
		return commonFilters;
	}
}
