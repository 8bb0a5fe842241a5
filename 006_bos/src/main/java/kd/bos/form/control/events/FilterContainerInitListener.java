package kd.bos.form.control.events;

/**
 * Told when a filter panel has been set up.
 */
public interface FilterContainerInitListener {

	void filterContainerInit(FilterContainerInitEvent evt);
}
