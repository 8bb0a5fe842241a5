package kd.bos.form.plugin;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * A base data page that a field's add-new (新增) opens: once saved, the saved row goes back to the field, which shows
 * it, and the page closes. Opened to view a row (with no callback), it stays.
 */
public class QuickAddNewPlugin extends AbstractFormPlugin {

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		if (!"save".equals(e.getOperateKey()) || e.getOperationResult() == null || !e.getOperationResult().isSuccess()
				|| getView().getFormShowParameter().getCloseCallBack() == null) {
			return;
		}
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		rows.add(new ListSelectedRow(getModel().getDataEntity().getPkValue()));
		getView().returnDataToParent(rows);
		getView().close();
	}
}
