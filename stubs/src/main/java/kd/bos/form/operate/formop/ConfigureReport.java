// Stand-in for the platform's ConfigureReport: opens the report's columns dialog (bos_reportconfig) on the columns that the report view prepares; the choice it returns is kept as the user's setting of the report's list and the report is drawn again.
package kd.bos.form.operate.formop;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

public class ConfigureReport extends DefaultDynamicFormOperate implements ICloseCallBack {

	/** The report's dialog that the operation opens. */
	protected String getDialogFormId() {
		return "bos_reportconfig";
	}

	@Override
	public boolean needSelectData() {
		return false;
	}

	/**
	 * Opens the dialog with what the report view prepared for the operation (its columns, entity and list key) and
	 * the report's page; what the dialog returns comes back to the operation's class.
	 */
	@Override
	protected OperationResult invokeOperation() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(getDialogFormId());
		parameter.getCustomParams().putAll(getOption().getVariables());
		parameter.setCustomParam("pageId", getView().getPageId());
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCloseCallBack(new CloseCallBack(getClass().getName(), getDialogFormId()));
		getView().showForm(parameter);
		return new OperationResult();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void closedCallBack(ClosedCallBackEvent e) {
		if (e.getReturnData() != null) {
			dialogReturned((ReportView) e.getView(), (Map<String, Object>) e.getReturnData());
		}
	}

	/** Keeps the columns' hide flags the dialog returns as the user's setting, shows them and draws the report again. */
	@SuppressWarnings("unchecked")
	protected void dialogReturned(ReportView view, Map<String, Object> result) {
		String hidden = (String) result.get("reportcolumnsmap");
		UserConfigServiceHelper.setSetting(Long.parseLong(RequestContext.get().getUserId()),
				result.get("entityId") + "_" + result.get("controlKey") + "_reportcolumnsmap", hidden);
		Map<String, Boolean> hide = (Map<String, Boolean>) SerializationUtils.deSerializeFromBase64(hidden);
		ReportList list = view.getControl((String) result.get("controlKey"));
		for (AbstractReportColumn column : list.getColumns()) {
			if (column instanceof ReportColumn && hide.containsKey(((ReportColumn) column).getFieldKey())) {
				((ReportColumn) column).setHide(hide.get(((ReportColumn) column).getFieldKey()));
			}
		}
		view.refresh();
	}
}
