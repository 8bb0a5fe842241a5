package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * A click on a control; the source is the control.
 */
public class ClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ClickEvent(Object source) {
		super(source);
	}
}
