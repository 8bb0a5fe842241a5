// Stand-in for the platform's QingQueryContext: what the analysis (Qing) tool queries: the entity, its fields and the list's conditions.
package kd.bos.entity.qing;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class QingQueryContext {

	private final List<String> selectFields;
	private final List<QFilter> filters;
	private final String entityName;

	public QingQueryContext(List<String> selectFields, List<QFilter> filters, String entityName) {
		this.selectFields = selectFields;
		this.filters = filters;
		this.entityName = entityName;
	}

	public List<String> getSelectFields() {
		return selectFields;
	}

	public List<QFilter> getFilters() {
		return filters;
	}

	public String getEntityName() {
		return entityName;
	}
}
