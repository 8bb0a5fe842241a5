package kd.bos.form.control.events;

/**
 * Marks a control that the client may click, and that takes click listeners.
 */
public interface ISuportClick {

	void addClickListener(ClickListener listener);
}
