package kd.bos.form.operate;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;

/**
 * Moves the selected rows of the operation's entry one row down; the page follows the move and
 * keeps them selected. Nothing moves when the last row is among them.
 */
public class MoveEntryDown extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		String entryKey = getEntryKey();
		EntryGrid grid = getView().getControl(entryKey);
		getView().getModel().moveEntryRowsDown(entryKey, grid.getSelectRows().clone());
		return new OperationResult();
	}
}
