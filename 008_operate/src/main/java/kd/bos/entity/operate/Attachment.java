package kd.bos.entity.operate;

import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;

/**
 * Attachment: opens the attachment panel (bos_attachment) of the bill, the one on the page or the
 * one chosen in a list, for its files to be added or removed; the panel is told the bill by its
 * app, form and key, as the operation service is told an attachment panel's bill.
 */
public class Attachment extends DefaultEntityOperate {

	/** The status the panel opens in. */
	protected OperationStatus getPanelStatus() {
		return OperationStatus.EDIT;
	}

	@Override
	protected OperationResult invokeBillOperation() {
		Set<Object> ids = getOperateIds();
		Object pkId = ids.isEmpty() ? getView().getModel().getDataEntity().getPkValue() : ids.iterator().next();
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_attachment");
		parameter.setStatus(getPanelStatus());
		parameter.setCustomParam("AppId", getView().getFormShowParameter().getFormConfig().getAppId());
		parameter.setCustomParam("FormId", getEntityId());
		parameter.setCustomParam("PkId", pkId);
		return showDialog(parameter);
	}
}
