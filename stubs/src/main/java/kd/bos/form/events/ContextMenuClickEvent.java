// Stand-in for the platform's ContextMenuClickEvent: an item of a context menu was clicked.
package kd.bos.form.events;

import java.util.EventObject;

public class ContextMenuClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String itemKey;

	public ContextMenuClickEvent(Object source, String id, String itemKey) {
		super(source);
		this.id = id;
		this.itemKey = itemKey;
	}

	public String getId() {
		return id;
	}

	public String getItemKey() {
		return itemKey;
	}
}
