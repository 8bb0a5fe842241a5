package kd.bos.designer.property;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The base of the designer's property dialogs: OK hands the edited value back to the designer
 * (returnData), cancel closes the dialog.
 */
public abstract class AbstractPropertyPlugin extends AbstractFormPlugin {
	protected static final String BTN_OK = "btnok";
	protected static final String BTN_CANCEL = "btncancel";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(BTN_OK, BTN_CANCEL);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		if (BTN_OK.equalsIgnoreCase(key)) {
			this.returnData();
		} else if (BTN_CANCEL.equalsIgnoreCase(key)) {
			this.getView().close();
		}
	}

	/** Hands the edited value back to the designer and closes; without a value it only closes. */
	protected void returnData() {
		this.getView().close();
	}
}
