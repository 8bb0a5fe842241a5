// Stand-in for the platform's RaiseEventSource: what raised the business rules (event, rows, entity, changed field).
package kd.bos.entity.rule;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

public class RaiseEventSource {

	private final RaiseEventType raiseEventType;
	private final List<RowDataEntity> rowDataEntities;
	private final IDataEntityType entityType;
	private final IDataEntityProperty changedProperty;

	public RaiseEventSource(RaiseEventType raiseEventType, List<RowDataEntity> rowDataEntities,
			IDataEntityType entityType) {
		this(raiseEventType, rowDataEntities, entityType, null);
	}

	public RaiseEventSource(RaiseEventType raiseEventType, List<RowDataEntity> rowDataEntities,
			IDataEntityType entityType, IDataEntityProperty changedProperty) {
		this.raiseEventType = raiseEventType;
		this.rowDataEntities = rowDataEntities;
		this.entityType = entityType;
		this.changedProperty = changedProperty;
	}

	public RaiseEventType getRaiseEventType() {
		return raiseEventType;
	}

	public List<RowDataEntity> getRowDataEntities() {
		return rowDataEntities;
	}

	public IDataEntityType getEntityType() {
		return entityType;
	}

	/** The field whose change raised the rules, for FieldChanged. */
	public IDataEntityProperty getChangedProperty() {
		return changedProperty;
	}
}
