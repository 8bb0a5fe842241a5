package kd.bos.form.control.events;

/**
 * Told when a designer property that opens a sub-designer is clicked, and after a property was set.
 */
public interface PropertyButtonClickListener {

	default void openSubDesigner(PropertyEvent e) {
	}

	default void afterSetProperty(PropertyEvent e) {
	}
}
