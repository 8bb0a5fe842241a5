package kd.bos.entity.operate;

import kd.bos.entity.operate.result.OperationResult;

/**
 * Submit and new: submits the bill, then the page turns to a new bill.
 */
public class SubmitAndNew extends Submit {

	@Override
	protected void afterOperationRefresh(OperationResult opResult) {
		super.afterOperationRefresh(opResult);
		if (opResult != null && opResult.isSuccess()) {
			createNewBill(getView());
		}
	}
}
