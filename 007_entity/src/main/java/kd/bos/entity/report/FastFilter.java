package kd.bos.entity.report;

import java.io.Serializable;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * The fast filter of a report: the values typed into the fast-search box and the filters built from them.
 */
public class FastFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Object> values;
	private List<QFilter> qFilters;

	public FastFilter(List<Object> values, List<QFilter> qFilters) {
		this.values = values;
		this.qFilters = qFilters;
	}

	public List<Object> getValues() {
		return values;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}
}
