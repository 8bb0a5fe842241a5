package kd.bos.entity.operate;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.IListView;

/**
 * Delete: the operation service deletes the saved bills. A bill page whose bill is deleted closes,
 * when the operation says so, or else turns to a new bill.
 */
public class Delete extends DefaultEntityOperate {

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
