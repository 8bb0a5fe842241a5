// Stand-in for the platform's BeforeDeleteRowEventArgs: entry rows about to be removed, which a listener may refuse.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.property.EntryProp;

public class BeforeDeleteRowEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final EntryProp entryProp;
	private final int[] rowIndexs;
	private boolean cancel;

	public BeforeDeleteRowEventArgs(EntryProp entryProp, int[] rowIndexs) {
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

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
