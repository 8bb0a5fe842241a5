package kd.bos.form.operate;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.IListView;

/**
 * The new operation: opens the bill form in add-new status, the list's bill form on a list and
 * the view's own form elsewhere, with the view's show type.
 */
public class New extends DefaultDynamicFormOperate {

	@Override
	public boolean needSelectData() {
		return false;
	}

	@Override
	protected OperationResult invokeOperation() {
		BillShowParameter parameter = createBillShowParameter(getView() instanceof IListView
				? ((IListView) getView()).getBillFormId() : getView().getFormShowParameter().getFormId());
		parameter.setStatus(OperationStatus.ADDNEW);
		parameter.setBillStatus(BillOperationStatus.ADDNEW);
		parameter.getOpenStyle().setShowType(getView().getFormShowParameter().getOpenStyle().getShowType());
		getView().showForm(parameter);
		return new OperationResult();
	}
}
