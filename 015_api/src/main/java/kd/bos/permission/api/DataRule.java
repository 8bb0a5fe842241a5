package kd.bos.permission.api;

import kd.bos.orm.query.QFilter;

/**
 * The data rule of an operation of an entity, as the permission service finds it (getOperationRule): the rows of the
 * entity that the operation may reach.
 */
public class DataRule implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final String entityNum;
	private final QFilter filter;

	public DataRule(String entityNum, QFilter filter) {
		this.entityNum = entityNum;
		this.filter = filter;
	}

	public String getEntityNum() {
		return entityNum;
	}

	public QFilter getFilter() {
		return filter;
	}
}
