package kd.bos.entity.operate;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;

/**
 * Import template: opens the dialog (bos_downloadtemplate) that gives the import template of the
 * bill, the list's bill or the one on the page, as the import dialog's download button does.
 */
public class ImportTemplate extends DefaultEntityOperate {

	@Override
	public boolean needSelectData() {
		return false;
	}

	/** The form of the bill that is imported into. */
	protected String getBillFormId() {
		return getView() instanceof IListView ? ((IListView) getView()).getBillFormId()
				: getView().getFormShowParameter().getFormId();
	}

	@Override
	protected OperationResult invokeBillOperation() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_downloadtemplate");
		parameter.setCustomParam("BillFormId", getBillFormId());
		return showDialog(parameter);
	}
}
