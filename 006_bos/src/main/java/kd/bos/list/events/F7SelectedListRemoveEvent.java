package kd.bos.list.events;

import java.util.EventObject;

/**
 * An item taken out of the list of rows picked in an F7.
 */
public class F7SelectedListRemoveEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient Object param;

	public F7SelectedListRemoveEvent(Object source, Object param) {
		super(source);
		this.param = param;
	}

	/**
	 * What the client sent of the item taken out.
	 */
	public Object getParam() {
		return param;
	}
}
