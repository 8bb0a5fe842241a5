package kd.bos.form.control.events;

/**
 * Creates the control for an entity item dropped onto a designer container.
 */
public interface CreateUIElemntListener {

	void createUIElemntByEntityItem(CreateUIElemntByEntityItemEvent e);
}
