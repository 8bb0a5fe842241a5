package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;

/**
 * The filter a list is opened with: its conditions, its order and the entry it shows. A
 * condition may also be given in the serialized form of QFilter, which travels with the show
 * parameter and is read back as one of the conditions.
 */
public class ListFilterParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<QFilter> qFilters = new ArrayList<>();
	private String qFilter;
	private String orderBy;
	private String selectEntity;
	private String selectFields;

	public ListFilterParameter() {
	}

	public ListFilterParameter(List<QFilter> qFilters, String orderBy) {
		if (qFilters != null) {
			this.qFilters.addAll(qFilters);
		}
		this.orderBy = orderBy;
	}

	/**
	 * The conditions, the serialized one first when there is one; the list can be added to.
	 */
	public List<QFilter> getQFilters() {
		if (qFilters == null) {
			qFilters = new ArrayList<>();
		}
		if (qFilter != null && !qFilter.isEmpty()) {
			qFilters.add(0, QFilter.fromSerializedString(qFilter));
			qFilter = null;
		}
		return qFilters;
	}

	public void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters;
	}

	/**
	 * Adds a condition.
	 */
	public void setFilter(QFilter filter) {
		getQFilters().add(filter);
	}

	/**
	 * A condition in the serialized form of QFilter.
	 */
	@SimplePropertyAttribute
	public String getQFilter() {
		return qFilter;
	}

	public void setQFilter(String qFilter) {
		this.qFilter = qFilter;
	}

	/**
	 * The conditions of the list, as they travel with the show parameter: a JSON array of their
	 * serialized forms; null without any.
	 */
	@SimplePropertyAttribute
	public String getSerializedQFilters() {
		List<String> texts = new ArrayList<>();
		for (QFilter filter : qFilters == null ? new ArrayList<QFilter>() : qFilters) {
			if (filter != null) {
				texts.add(filter.toSerializedString());
			}
		}
		return texts.isEmpty() ? null : SerializationUtils.toJsonString(texts);
	}

	public void setSerializedQFilters(String texts) {
		if (texts != null && !texts.isEmpty()) {
			for (Object text : SerializationUtils.fromJsonStringToList(texts, String.class)) {
				getQFilters().add(QFilter.fromSerializedString((String) text));
			}
		}
	}

	@SimplePropertyAttribute
	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * The entry whose rows the list shows, or null for the header.
	 */
	@SimplePropertyAttribute
	public String getSelectEntity() {
		return selectEntity;
	}

	public void setSelectEntity(String selectEntity) {
		this.selectEntity = selectEntity;
	}

	/**
	 * The fields the list queries, comma separated, or null for the list's own columns.
	 */
	@SimplePropertyAttribute
	public String getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(String selectFields) {
		this.selectFields = selectFields;
	}
}
