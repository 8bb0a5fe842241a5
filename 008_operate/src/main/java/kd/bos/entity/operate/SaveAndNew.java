package kd.bos.entity.operate;

import kd.bos.entity.operate.result.OperationResult;

/**
 * Save and new: saves the bill, then the page turns to a new bill.
 */
public class SaveAndNew extends Save {

	@Override
	protected void afterOperationRefresh(OperationResult opResult) {
		super.afterOperationRefresh(opResult);
		if (opResult != null && opResult.isSuccess()) {
			createNewBill(getView());
		}
	}
}
