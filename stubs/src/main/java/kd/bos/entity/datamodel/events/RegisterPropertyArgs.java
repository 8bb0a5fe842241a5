// Stand-in for the platform's RegisterPropertyArgs: lets a listener add properties (and a condition) to the entity a list queries.
package kd.bos.entity.datamodel.events;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;

public class RegisterPropertyArgs {

	private final EntityType entityType;
	private final List<String> selectFields;
	private final List<String> selectFieldsWithNotCompare;
	private QFilter qFilter;

	public RegisterPropertyArgs(EntityType entityType, List<String> selectFields, List<String> selectFieldsWithNotCompare) {
		this.entityType = entityType;
		this.selectFields = selectFields;
		this.selectFieldsWithNotCompare = selectFieldsWithNotCompare;
	}

	/** The entity type the listener may add properties to. */
	public EntityType getEntityType() {
		return entityType;
	}

	/** Fields the query selects; a listener adds the ones it registered. */
	public List<String> getSelectFields() {
		return selectFields;
	}

	public List<String> getSelectFieldsWithNotCompare() {
		return selectFieldsWithNotCompare;
	}

	/** A condition the listener adds to the query, or null. */
	public QFilter getQFilter() {
		return qFilter;
	}

	public void setQFilter(QFilter qFilter) {
		this.qFilter = qFilter;
	}
}
