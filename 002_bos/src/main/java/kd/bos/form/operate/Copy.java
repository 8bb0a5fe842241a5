package kd.bos.form.operate;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.IListView;

/**
 * The copy operation: opens a new bill in add-new status holding a copy of the focused row's bill
 * (on a list) or of the saved bill shown (on a bill); the bill page copies the bill named by the
 * "copypkid" parameter.
 */
public class Copy extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		Object pkId;
		String formId;
		if (getView() instanceof IListView) {
			ListSelectedRow row = ((IListView) getView()).getCurrentSelectedRowInfo();
			pkId = row == null ? null : row.getPrimaryKeyValue();
			formId = ((IListView) getView()).getBillFormId();
		} else {
			// a bill not saved yet has nothing stored to copy
			DynamicObject data = getView().getModel().getDataEntity();
			pkId = data.getDataEntityState().getFromDatabase() ? data.getPkValue() : null;
			formId = getView().getFormShowParameter().getFormId();
		}
		if (ObjectUtils.isEmpty(pkId)) {
			result.setSuccess(false);
			getView().showTipNotification(ResManager.loadKDString("请选择要复制的数据。", "Copy_0", "bos-form-core",
					new Object[0]));
			return result;
		}
		BillShowParameter parameter = createBillShowParameter(formId);
		parameter.setStatus(OperationStatus.ADDNEW);
		parameter.setBillStatus(BillOperationStatus.ADDNEW);
		parameter.setCustomParam("copypkid", pkId);
		parameter.getOpenStyle().setShowType(getView().getFormShowParameter().getOpenStyle().getShowType());
		getView().showForm(parameter);
		return result;
	}
}
