package kd.bos.form.control.events;

/**
 * Told when the score of a rate control changes.
 */
public interface RateListener {

	void update(RateEvent e);
}
