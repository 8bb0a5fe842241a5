// Stand-in for the platform's BeforeAddRowEventArgs: rows about to be added, which a listener may refuse.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.EntryProp;

public class BeforeAddRowEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final EntryProp entryProp;
	private final RowDataEntity[] rowDataEntities;
	private boolean cancel;

	public BeforeAddRowEventArgs(EntryProp entryProp, RowDataEntity[] rowDataEntities) {
		super(entryProp);
		this.entryProp = entryProp;
		this.rowDataEntities = rowDataEntities;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}

	public RowDataEntity[] getRowDataEntities() {
		return rowDataEntities;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
