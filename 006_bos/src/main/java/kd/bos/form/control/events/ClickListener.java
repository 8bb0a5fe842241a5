package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Told of clicks on buttons and other clickable controls.
 */
public interface ClickListener {

	default void beforeClick(BeforeClickEvent evt) {
	}

	default void click(EventObject evt) {
	}
}
