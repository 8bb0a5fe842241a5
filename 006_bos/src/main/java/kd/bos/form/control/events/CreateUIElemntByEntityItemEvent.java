package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

/**
 * An entity item (a field of the entity tree) was dropped onto a designer container: the item and
 * the container, as the designer describes them.
 */
public class CreateUIElemntByEntityItemEvent extends EventObject {

	private static final long serialVersionUID = -2950471306415339536L;

	private final Map<String, Object> item;
	private final Map<String, Object> container;

	public CreateUIElemntByEntityItemEvent(Object source, Map<String, Object> item, Map<String, Object> container) {
		super(source);
		this.item = item;
		this.container = container;
	}

	public Map<String, Object> getItem() {
		return item;
	}

	public Map<String, Object> getContainer() {
		return container;
	}
}
