package kd.bos.form.control.events;

/**
 * Told when a mobile search is cancelled.
 */
public interface MobileSearchCancelListener {

	void cancel();
}
