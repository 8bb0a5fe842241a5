package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * A pull-to-refresh on a mobile control; the source is the control.
 */
public class PullRefreshEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public PullRefreshEvent(Object source) {
		super(source);
	}
}
