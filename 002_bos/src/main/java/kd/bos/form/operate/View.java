package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameterNames;
import kd.bos.list.IListView;

/**
 * The view operation of a list: opens the bill of the focused row read-only in the list's bill
 * form, with the list's show type. The bill gets the selected rows' keys to move through with
 * first, previous, next and last.
 */
public class View extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		if (!(getView() instanceof IListView)) {
			return result;
		}
		IListView listView = (IListView) getView();
		ListSelectedRow row = listView.getCurrentSelectedRowInfo();
		if (row == null) {
			result.setSuccess(false);
			listView.showTipNotification(ResManager.loadKDString("请选择要查看的数据。", "View_0", "bos-form-core",
					new Object[0]));
			return result;
		}
		List<Object> billIds = new ArrayList<>();
		for (ListSelectedRow selected : listView.getSelectedRows()) {
			billIds.add(selected.getPrimaryKeyValue());
		}
		BillShowParameter parameter = createBillShowParameter(listView.getBillFormId());
		parameter.setPkId(row.getPrimaryKeyValue());
		parameter.setStatus(OperationStatus.VIEW);
		parameter.setBillStatus(BillOperationStatus.VIEW);
		parameter.setCustomParam(FormShowParameterNames.NAVIGATION_BILLIDS, billIds);
		parameter.getOpenStyle().setShowType(listView.getFormShowParameter().getOpenStyle().getShowType());
		listView.showForm(parameter);
		return result;
	}
}
