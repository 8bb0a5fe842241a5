package kd.bos.entity.operate;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.service.operation.OperationServiceImpl;

/**
 * Save: the bill on the view goes to the operation service as it stands, unsaved changes and all
 * (selected bills go by id); once saved, the page holds the saved bill.
 */
public class Save extends DefaultEntityOperate {

	@Override
	protected OperationResult invokeBillOperation() {
		if (!getOperateIds().isEmpty()) {
			return super.invokeBillOperation();
		}
		setTempAttachmentOption();
		IDataModel model = getView().getModel();
		getOperateLog().info("Save.invokeBillOperation: operationService.localInvokeOperation(dataEntity)");
		OperationResult opResult = new OperationServiceImpl().localInvokeOperation(getOperateKey(),
				model.getDataEntityType().getName(), new DynamicObject[] { model.getDataEntity(true) }, getOption());
		if (opResult != null && !opResult.getSuccessPkIds().isEmpty()) {
			afterSave();
			syncDataFromDB(opResult);
			notifyListViewChanged();
		}
		return opResult;
	}

	/**
	 * The page now shows a bill of the database: its key, an edit status and no pending changes.
	 */
	protected void afterSave() {
		clearAttsCache();
		if (isOpenIntentLocks()) {
			applyILockAfterOperate();
		}
		FormShowParameter parameter = getView().getFormShowParameter();
		if (parameter instanceof BillShowParameter) {
			((BillShowParameter) parameter).setPkId(getView().getModel().getDataEntity().getPkValue());
		}
		if (parameter.getStatus() == OperationStatus.ADDNEW) {
			parameter.setStatus(OperationStatus.EDIT);
			if (parameter instanceof BillShowParameter) {
				((BillShowParameter) parameter).setBillStatus(BillOperationStatus.EDIT);
			}
		}
		getView().cacheFormShowParameter();
		getView().getModel().setDataChanged(false);
	}

	/**
	 * Turns the page to a new, empty bill, as after "save and new" or the deletion of the bill shown.
	 */
	static void createNewBill(IFormView view) {
		FormShowParameter parameter = view.getFormShowParameter();
		if (parameter instanceof BillShowParameter) {
			((BillShowParameter) parameter).setPkId(null);
			((BillShowParameter) parameter).setBillStatus(BillOperationStatus.ADDNEW);
		}
		parameter.setStatus(OperationStatus.ADDNEW);
		view.cacheFormShowParameter();
		view.getModel().createNewData();
		view.updateView();
	}
}
