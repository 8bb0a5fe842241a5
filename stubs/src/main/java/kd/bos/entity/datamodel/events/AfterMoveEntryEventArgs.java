// Stand-in for the platform's AfterMoveEntryEventArgs: entry rows just moved up, down, to the top or the bottom.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.property.EntryProp;

/**
 * The original indexes of the moved rows, the entry's row count after the move and, for single-step
 * moves, the step each row took.
 */
public class AfterMoveEntryEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final EntryProp entryProp;
	private final int[] rowIndexs;
	private final int rowCount;
	private List<Integer> steps;

	public AfterMoveEntryEventArgs(EntryProp entryProp, int[] rowIndexs, int rowCount) {
		super(entryProp);
		this.entryProp = entryProp;
		this.rowIndexs = rowIndexs;
		this.rowCount = rowCount;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}

	public int[] getRowIndexs() {
		return rowIndexs;
	}

	public int getRowCount() {
		return rowCount;
	}

	public List<Integer> getSteps() {
		return steps;
	}

	public void setSteps(List<Integer> steps) {
		this.steps = steps;
	}
}
