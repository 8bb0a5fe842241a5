package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

/**
 * The result of an operation (ide_showoperationresult), which an errors dialog's more button opens: it shows the
 * operation and the bills it is given (operateName, pkNumbers).
 */
public class ShowOperationResultPlugin extends AbstractFormPlugin {

	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter parameter = getView().getFormShowParameter();
		getModel().setValue("operatename", parameter.getCustomParam("operateName"));
		getModel().setValue("pknumbers", parameter.getCustomParam("pkNumbers"));
	}
}
