package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * A query's filter: its conditions, its order and the fields it selects.
 */
public class FilterParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<QFilter> qFilters = new ArrayList<>();
	private String orderBy;
	private List<String> selectFields;

	public FilterParameter() {
	}

	public FilterParameter(List<QFilter> qFilters, String orderBy) {
		if (qFilters != null) {
			this.qFilters.addAll(qFilters);
		}
		this.orderBy = orderBy;
	}

	/**
	 * One condition; a null condition gives none.
	 */
	public FilterParameter(QFilter qFilter, String orderBy) {
		if (qFilter != null) {
			this.qFilters.add(qFilter);
		}
		this.orderBy = orderBy;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters;
	}

	/**
	 * Adds a condition; a null condition adds none.
	 */
	public void setFilter(QFilter filter) {
		if (filter != null) {
			qFilters.add(filter);
		}
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public List<String> getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(List<String> selectFields) {
		this.selectFields = selectFields;
	}
}
