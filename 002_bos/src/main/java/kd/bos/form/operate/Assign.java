/*
 * Works in two steps around a modal picker. invokeOperation stores the selected rows' primary keys
 * in the view's page cache and opens bos_org as a multi-select lookup. closedCallBack runs when
 * that picker closes; it reads the keys back, drops the cache entry and passes them with the
 * picked organisations to handle. The cache entry is the only state carried between the calls, so
 * the callback depends on invokeOperation having run first.
 */
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * The assign operation of a base data list: the user picks organisations (bos_org) for the
 * selected rows, which are then assigned to them, by the current organisation.
 */
public class Assign extends DefaultDynamicFormOperate implements ICloseCallBack {

	private static final String DATA_IDS = "assigndataids";

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		// On a view that is not a list, the new result is returned untouched and no picker opens.
		if (!(getView() instanceof IListView)) {
			return result;
		}
		List<Object> dataIds = new ArrayList<>();
		for (ListSelectedRow row : ((IListView) getView()).getSelectedRows()) {
			dataIds.add(row.getPrimaryKeyValue());
		}
		if (dataIds.isEmpty()) {
			result.setSuccess(false);
			getView().showTipNotification(ResManager.loadKDString("请选择要处理的数据。", "Assign_0", "bos-form-core",
					new Object[0]));
			return result;
		}
		// The page cache holds text, so the keys are stored as JSON. For example, keys 101 and 102
		// become "[101,102]" and are read back in the callback as the Longs 101 and 102.
		getView().getPageCache().put(DATA_IDS, SerializationUtils.toJsonString(dataIds));
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bos_org");
		parameter.setLookUp(true);
		parameter.setMultiSelect(true);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		// The close is reported back with this class's name and the operation key.
		parameter.setCloseCallBack(new CloseCallBack(getClass().getName(), getOperateKey()));
		getView().showForm(parameter);
		return result;
	}

	/**
	 * The organisations picked: the data kept when the operation ran is handled for them.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// If the picker closes without a row collection, nothing is assigned and the cached keys
		// are left in place.
		if (!(closedCallBackEvent.getReturnData() instanceof ListSelectedRowCollection)) {
			return;
		}
		IFormView view = closedCallBackEvent.getView();
		List<Long> dataIds = SerializationUtils.fromJsonStringToList(view.getPageCache().get(DATA_IDS), Long.class);
		view.getPageCache().remove(DATA_IDS);
		List<Long> orgIds = new ArrayList<>();
		for (ListSelectedRow row : (ListSelectedRowCollection) closedCallBackEvent.getReturnData()) {
			// Each key goes through its string form, so 100001 becomes 100001L; a key that is not
			// a number throws NumberFormatException.
			orgIds.add(Long.valueOf(String.valueOf(row.getPrimaryKeyValue())));
		}
		handle(view.getEntityId(), dataIds, orgIds);
		view.showSuccessNotification(ResManager.loadKDString("操作完成。", "Assign_1", "bos-form-core", new Object[0]));
	}

	protected void handle(String entityId, List<Long> dataIds, List<Long> orgIds) {
		// The assigning organisation is the current request's organisation. Subclasses can
		// override this step to change how the data is handled.
		BaseDataServiceHelper.batchAssignWithDetail(entityId, RequestContext.get().getOrgId(), dataIds, orgIds);
	}
}
