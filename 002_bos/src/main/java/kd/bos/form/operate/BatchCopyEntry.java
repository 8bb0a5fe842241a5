package kd.bos.form.operate;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;

/**
 * Copies the selected rows of the operation's entry to its end, in their order, with their linked
 * rows when the operation's parameter asks for it; the copies are selected.
 */
public class BatchCopyEntry extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		String entryKey = getEntryKey();
		EntryGrid grid = getView().getControl(entryKey);
		int[] rows = grid.getSelectRows().clone();
		if (rows.length == 0) {
			result.setSuccess(false);
			getView().showTipNotification(ResManager.loadKDString("请选择要复制的分录行。", "BatchCopyEntry_0",
					"bos-form-core", new Object[0]));
			return result;
		}
		Arrays.sort(rows);
		boolean copyLinks = Boolean.TRUE.equals(getParameter().get("copyRelateEntity"));
		IDataModel model = getView().getModel();
		int start = model.getEntryRowCount(entryKey);
		model.copyEntryRow(entryKey, rows, copyLinks);
		int[] copies = new int[rows.length];
		for (int i = 0; i < copies.length; i++) {
			copies[i] = start + i;
		}
		grid.selectRows(copies, copies[0]);
		return result;
	}
}
