package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Raised before the smart tips of a control are shown; a listener may cancel it.
 */
public class BeforeShowTipsEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private boolean cancel;

	public BeforeShowTipsEvent(Object source) {
		super(source);
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
