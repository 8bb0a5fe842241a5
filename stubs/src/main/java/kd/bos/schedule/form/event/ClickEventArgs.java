// Stand-in for the platform's schedule ClickEventArgs: a click on an item of a background task in the task list.
package kd.bos.schedule.form.event;

import java.util.EventObject;

public class ClickEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String itemKey;

	public ClickEventArgs(Object source, String itemKey) {
		super(source);
		this.itemKey = itemKey;
	}

	public String getItemKey() {
		return itemKey;
	}
}
