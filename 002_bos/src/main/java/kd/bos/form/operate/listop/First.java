package kd.bos.form.operate.listop;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameterNames;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.utils.DbTypeConverter;

/**
 * Moves a bill page to the first of the bills it was opened with from a list (the list's selected
 * rows, kept in the page's navigation_billids parameter). Last, Previous and Next move the same
 * way to another bill.
 */
public class First extends DefaultDynamicFormOperate {

	@Override
	public boolean needSelectData() {
		return false;
	}

	/**
	 * The index of the bill to show, given the index of the bill shown (-1 when it is not among
	 * them) and the number of bills.
	 */
	protected int getTargetIndex(int index, int count) {
		return 0;
	}

	protected String getNoMoreMessage() {
		return ResManager.loadKDString("已经是第一张单据。", "First_0", "bos-form-core", new Object[0]);
	}

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		if (!(getView() instanceof IBillView)) {
			return result;
		}
		BillShowParameter parameter = (BillShowParameter) getView().getFormShowParameter();
		List<Object> billIds = parameter.getCustomParam(FormShowParameterNames.NAVIGATION_BILLIDS);
		int count = billIds == null ? 0 : billIds.size();
		int index = -1;
		for (int i = 0; i < count; i++) {
			if (String.valueOf(billIds.get(i)).equals(String.valueOf(parameter.getPkId()))) {
				index = i;
			}
		}
		int target = getTargetIndex(index, count);
		if (target < 0 || target >= count || target == index) {
			result.setSuccess(false);
			getView().showTipNotification(getNoMoreMessage());
			return result;
		}
		Object pkId = DbTypeConverter.safeConvert(
				getView().getModel().getDataEntityType().getPrimaryKey().getDbType(), billIds.get(target));
		parameter.setPkId(pkId);
		getView().cacheFormShowParameter();
		((IBillView) getView()).load(pkId);
		return result;
	}
}
