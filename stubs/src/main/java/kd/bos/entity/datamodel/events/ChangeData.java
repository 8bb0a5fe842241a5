// Stand-in for the platform's ChangeData: one changed value of a field, with its row.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * One change of a field value: the row index, the row (or header) data entity, the old and the new
 * value. For a sub-entry row, the parent row index is the index of its entry row.
 */
public class ChangeData {

	private final int rowIndex;
	private final int parentRowIndex;
	private final DynamicObject dataEntity;
	private final Object oldValue;
	private final Object newValue;

	public ChangeData(int rowIndex, DynamicObject dataEntity, Object oldValue, Object newValue) {
		this(rowIndex, findParentRowIndex(dataEntity), dataEntity, oldValue, newValue);
	}

	public ChangeData(int rowIndex, int parentRowIndex, DynamicObject dataEntity, Object oldValue, Object newValue) {
		this.rowIndex = rowIndex;
		this.parentRowIndex = parentRowIndex;
		this.dataEntity = dataEntity;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	/**
	 * The index of the entry row that holds the given sub-entry row, or -1 when the row's parent is
	 * the header (or it has none).
	 */
	private static int findParentRowIndex(DynamicObject row) {
		if (row == null || !(row.getParent() instanceof DynamicObject)) {
			return -1;
		}
		DynamicObject parentRow = (DynamicObject) row.getParent();
		if (!(parentRow.getParent() instanceof DynamicObject)) {
			return -1;
		}
		DynamicObject owner = (DynamicObject) parentRow.getParent();
		DynamicObjectCollection rows = owner.getDynamicObjectCollection(parentRow.getDynamicObjectType().getName());
		return rows == null ? -1 : rows.indexOf(parentRow);
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getParentRowIndex() {
		return parentRowIndex;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
