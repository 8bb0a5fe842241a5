package kd.bos.form.operate;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;

/**
 * The call-list operation: opens the list of the view's bill in a new tab of the main page,
 * without creating or changing a bill.
 */
public class CallList extends DefaultDynamicFormOperate {

	@Override
	public boolean needSelectData() {
		return false;
	}

	@Override
	protected OperationResult invokeOperation() {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(getView() instanceof IListView ? ((IListView) getView()).getBillFormId()
				: getView().getFormShowParameter().getFormId());
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		getView().showForm(parameter);
		return new OperationResult();
	}
}
