// Stand-in for the platform's DeleteEntry: deletes the selected rows of the operation's entry.
package kd.bos.form.operate.formop;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.DefaultDynamicFormOperate;

public class DeleteEntry extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		String entryKey = getEntryKey();
		EntryGrid grid = getView().getControl(entryKey);
		int[] rows = grid == null ? new int[0] : grid.getSelectRows();
		if (rows.length == 0) {
			result.setSuccess(false);
			getView().showTipNotification(ResManager.loadKDString("请选择要删除的分录行。", "DeleteEntry_0",
					"bos-form-core", new Object[0]));
			return result;
		}
		getView().getModel().deleteEntryRows(entryKey, rows.clone());
		return result;
	}
}
