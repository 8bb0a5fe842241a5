package kd.bos.form.operate.listop;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;

/**
 * The return-data operation of a lookup list: hands the selected rows (the focused row when none
 * is selected) back to the page that opened the list, and closes the list.
 */
public class ReturnData extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		if (!(getView() instanceof IListView)) {
			return result;
		}
		IListView listView = (IListView) getView();
		ListSelectedRowCollection rows = listView.getSelectedRows();
		if (rows.isEmpty() && listView.getCurrentSelectedRowInfo() != null) {
			rows.add(listView.getCurrentSelectedRowInfo());
		}
		if (rows.isEmpty()) {
			result.setSuccess(false);
			listView.showTipNotification(ResManager.loadKDString("没有选中行。", "ReturnData_0", "bos-form-core",
					new Object[0]));
			return result;
		}
		listView.returnDataToParent(rows);
		listView.close();
		return result;
	}
}
