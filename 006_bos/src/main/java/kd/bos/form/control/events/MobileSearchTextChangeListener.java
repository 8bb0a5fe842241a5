package kd.bos.form.control.events;

/**
 * Told when the text of a mobile search changes.
 */
public interface MobileSearchTextChangeListener {

	void click(MobileSearchTextChangeEvent evt);
}
