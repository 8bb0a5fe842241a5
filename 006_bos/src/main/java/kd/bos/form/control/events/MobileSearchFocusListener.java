package kd.bos.form.control.events;

/**
 * Told when a mobile search gets the focus.
 */
public interface MobileSearchFocusListener {

	void focus();
}
