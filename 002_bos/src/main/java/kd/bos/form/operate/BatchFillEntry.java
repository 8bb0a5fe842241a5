/*
 * Takes the entry's focused row and field from the model and copies that cell's value down to the
 * last row. Rows above the focused one, and the focused row itself, are left unchanged.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Fills the value of the focused cell of the operation's entry into the same field of every row
 * below it.
 */
public class BatchFillEntry extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		String entryKey = getEntryKey();
		IDataModel model = getView().getModel();
		int row = model.getEntryCurrentRowIndex(entryKey);
		String fieldKey = model instanceof AbstractFormDataModel
				? ((AbstractFormDataModel) model).getEntryCurrentFieldKey(entryKey) : null;
		// Fails when no row has focus (index below zero) or no field key is known, which includes
		// any model that is not an AbstractFormDataModel.
		if (row < 0 || StringUtils.isBlank(fieldKey)) {
			result.setSuccess(false);
			getView().showTipNotification(ResManager.loadKDString("请选择要填充的单元格。", "BatchFillEntry_0",
					"bos-form-core", new Object[0]));
			return result;
		}
		Object value = model.getValue(fieldKey, row);
		int count = model.getEntryRowCount(entryKey);
		// With focus on row 2 of 5, rows 3 and 4 are set. With focus on the last row the loop
		// never runs, yet the result still reports success.
		for (int i = row + 1; i < count; i++) {
			model.setValue(fieldKey, value, i);
		}
		return result;
	}
}
