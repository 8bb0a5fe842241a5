package kd.bos.entity.report;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * The query of a report over a query data source: the entity, the fields to read and the filters.
 */
public class ReportQueryBuilder {

	private MainEntityType entityType;
	private String selectFields;
	private QFilter[] filters;

	public MainEntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(MainEntityType entityType) {
		this.entityType = entityType;
	}

	public String getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(String selectFields) {
		this.selectFields = selectFields;
	}

	public QFilter[] getFilters() {
		return filters;
	}

	public void setFilters(QFilter[] filters) {
		this.filters = filters;
	}
}
