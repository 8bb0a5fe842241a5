package kd.bos.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * The filter of a list the analysis (Qing) tool keeps, to query the list's rows again: the fields
 * and entity selected, the order and the conditions.
 */
public class QingCachedFilterParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String selectFields;

	private String selectEntity;

	private String orderBy;

	private ArrayList<QFilter> qFilters = new ArrayList<>();

	public QingCachedFilterParameter(String selectFields, String selectEntity, String orderBy, List<QFilter> qFilters) {
		this.selectFields = selectFields;
		this.selectEntity = selectEntity;
		this.orderBy = orderBy;
		if (qFilters != null) {
			this.qFilters.addAll(qFilters);
		}
	}

	public String getSelectFields() {
		return selectFields;
	}

	public String getSelectEntity() {
		return selectEntity;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}
}
