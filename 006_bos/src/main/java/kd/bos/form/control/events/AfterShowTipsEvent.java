package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Raised after the smart tips of a control were shown.
 */
public class AfterShowTipsEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public AfterShowTipsEvent(Object source) {
		super(source);
	}
}
