package kd.bos.entity.operate;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.OpFieldValueReader;
import kd.bos.list.IListView;

/**
 * Delete: the operation service deletes the saved bills. A bill page whose bill is deleted closes,
 * when the operation says so, or else turns to a new bill.
 */
public class Delete extends DefaultEntityOperate {

	/** The numbers of the bills are read before they are gone, for what is kept of the operation after. */
	@Override
	public OperationResult invokeOperation() {
		OpFieldValueReader.get(getView()).keepBillNos(getOperateIds());
		return super.invokeOperation();
	}

	@Override
	protected void afterOperationRefresh(OperationResult opResult) {
		super.afterOperationRefresh(opResult);
		if (opResult == null || opResult.getSuccessPkIds().isEmpty() || getView() instanceof IListView
				|| StringUtils.equalsIgnoreCase("close", (String) getParameter().get("afterOperation"))) {
			return;
		}
		Save.createNewBill(getView());
	}
}
