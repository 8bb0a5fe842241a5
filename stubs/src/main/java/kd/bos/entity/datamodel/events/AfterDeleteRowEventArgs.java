// Stand-in for the platform's AfterDeleteRowEventArgs: the entry rows just removed.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.property.EntryProp;

public class AfterDeleteRowEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final EntryProp entryProp;
	private final int[] rowIndexs;

	public AfterDeleteRowEventArgs(EntryProp entryProp, int[] rowIndexs) {
		super(entryProp);
		this.entryProp = entryProp;
		this.rowIndexs = rowIndexs;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}

	public int[] getRowIndexs() {
		return rowIndexs;
	}
}
