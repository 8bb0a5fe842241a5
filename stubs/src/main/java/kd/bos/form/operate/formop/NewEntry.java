// Stand-in for the platform's NewEntry: adds a row at the end of the operation's entry and selects it.
package kd.bos.form.operate.formop;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.DefaultDynamicFormOperate;

public class NewEntry extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		String entryKey = getEntryKey();
		int row = getView().getModel().createNewEntryRow(entryKey);
		EntryGrid grid = getView().getControl(entryKey);
		if (grid != null && row >= 0) {
			grid.selectRows(row, true);
		}
		return new OperationResult();
	}
}
