package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * An input control that got or lost the focus; the source is the control.
 */
public class FireFocusEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public FireFocusEvent(Object source) {
		super(source);
	}
}
