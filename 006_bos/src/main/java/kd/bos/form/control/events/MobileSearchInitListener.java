package kd.bos.form.control.events;

/**
 * Told when a mobile search sets up the columns it searches in.
 */
public interface MobileSearchInitListener {

	void mobileSearchInit(MobileSearchInitEvent evt);
}
