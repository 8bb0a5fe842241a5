package kd.bos.form.control.events;

/**
 * Told when a mobile filter has set up its columns.
 */
public interface MobFilterSortInitListener {

	void mobFilterSortInit(MobFilterSortInitEvent evt);
}
