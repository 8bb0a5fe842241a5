package kd.bos.designer;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The designer's confirmation dialog (ide_confirmdlg): it shows the question its opener passes as "message" and
 * returns "ok" when OK is clicked; cancel closes it returning nothing.
 */
public class ConfirmDialogPlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok", "btncancel");
	}

	@Override
	public void afterBindData(EventObject e) {
		Label message = getControl("message");
		if (message != null) {
			message.setText((String) getView().getFormShowParameter().getCustomParam("message"));
		}
	}

	@Override
	public void click(EventObject evt) {
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			getView().returnDataToParent("ok");
		}
		getView().close();
	}
}
