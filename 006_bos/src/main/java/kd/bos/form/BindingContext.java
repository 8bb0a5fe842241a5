package kd.bos.form;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * What a control binds to the client: a data entity (the bill, an entry row, or the list model),
 * the row index it has in its entry, and its entity type when the caller knows it.
 */
public class BindingContext {

	private final IDataEntityType entityType;
	private final Object dataEntity;
	private final int rowIndex;

	public BindingContext(Object dataEntity) {
		this(null, dataEntity, 0);
	}

	public BindingContext(Object dataEntity, int rowIndex) {
		this(null, dataEntity, rowIndex);
	}

	public BindingContext(IDataEntityType entityType, Object dataEntity, int rowIndex) {
		this.entityType = entityType;
		this.dataEntity = dataEntity;
		this.rowIndex = rowIndex;
	}

	public IDataEntityType getEntityEntityType() {
		return entityType;
	}

	public Object getDataEntity() {
		return dataEntity;
	}

	public int getRowIndex() {
		return rowIndex;
	}
}
