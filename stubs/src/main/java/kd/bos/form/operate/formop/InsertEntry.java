// Stand-in for the platform's InsertEntry: inserts a row before the focused row of the operation's entry (at the end when none is focused) and selects it.
package kd.bos.form.operate.formop;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.DefaultDynamicFormOperate;

public class InsertEntry extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		String entryKey = getEntryKey();
		IDataModel model = getView().getModel();
		EntryGrid grid = getView().getControl(entryKey);
		int focus = grid == null ? -1 : grid.getEntryState().getFocusRow();
		int row = focus >= 0 ? model.insertEntryRow(entryKey, focus) : model.createNewEntryRow(entryKey);
		if (grid != null && row >= 0) {
			grid.selectRows(row, true);
		}
		return new OperationResult();
	}
}
