// Stand-in for the platform's Refresh: reloads a list's rows or a saved bill from the database; any other page is shown again from its data.
package kd.bos.form.operate.formop;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;

public class Refresh extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		IFormView view = getView();
		if (view instanceof IListView) {
			((IListView) view).refresh();
			return new OperationResult();
		}
		DynamicObject data = view.getModel().getDataEntity();
		if (view instanceof IBillView && data.getDataEntityState().getFromDatabase()) {
			((IBillView) view).load(data.getPkValue());
		} else {
			view.updateView();
		}
		return new OperationResult();
	}
}
