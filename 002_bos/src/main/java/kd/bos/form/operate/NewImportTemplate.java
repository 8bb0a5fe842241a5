/*
 * Opens a new bos_importtemplate bill in add-new status on a main new tab, passing the form the
 * template is for as the BillFormId custom parameter; it reports that it needs no selected data.
 */
package kd.bos.form.operate;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;

/**
 * The new-import-template operation of a list: opens a new import template (bos_importtemplate)
 * for the list's bill form.
 */
public class NewImportTemplate extends DefaultDynamicFormOperate {

	@Override
	public boolean needSelectData() {
		return false;
	}

	@Override
	protected OperationResult invokeOperation() {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_importtemplate");
		parameter.setStatus(OperationStatus.ADDNEW);
		parameter.setBillStatus(BillOperationStatus.ADDNEW);
		// A list view passes its bill form id; any other view passes the id of its own form.
		parameter.setCustomParam("BillFormId", getView() instanceof IListView
				? ((IListView) getView()).getBillFormId() : getView().getFormShowParameter().getFormId());
		// The show type is fixed, unlike New, which copies the view's show type.
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		getView().showForm(parameter);
		return new OperationResult();
	}
}
