// Stand-in for the platform's AfterAddRowEventArgs: the entry rows just added.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.EntryProp;

/**
 * Raised after rows are added to an entry; insertRow is the position of an insert, -1 for an append.
 */
public class AfterAddRowEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final EntryProp entryProp;
	private final RowDataEntity[] rowDataEntities;
	private final int insertRow;

	public AfterAddRowEventArgs(EntryProp entryProp, RowDataEntity[] rowDataEntities) {
		this(entryProp, rowDataEntities, -1);
	}

	public AfterAddRowEventArgs(EntryProp entryProp, RowDataEntity[] rowDataEntities, int insertRow) {
		super(entryProp);
		this.entryProp = entryProp;
		this.rowDataEntities = rowDataEntities;
		this.insertRow = insertRow;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}

	public RowDataEntity[] getRowDataEntities() {
		return rowDataEntities;
	}

	public int getInsertRow() {
		return insertRow;
	}
}
