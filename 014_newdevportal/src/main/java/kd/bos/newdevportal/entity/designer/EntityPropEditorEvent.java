package kd.bos.newdevportal.entity.designer;

import java.util.EventObject;

/**
 * A form event handed on to a property editor, with the kind of form event it came from.
 */
public class EntityPropEditorEvent {

	private final EntityPropEditorEventType eventType;

	private final EventObject event;

	public EntityPropEditorEvent(EntityPropEditorEventType eventType, EventObject event) {
		this.eventType = eventType;
		this.event = event;
	}

	public EntityPropEditorEventType getEventType() {
		return eventType;
	}

	public EventObject getEvent() {
		return event;
	}
}
