package kd.bos.form.control.events;

/**
 * Told of clicks on the items of toolbars, menus and other item controls.
 */
public interface ItemClickListener {

	default void beforeItemClick(BeforeItemClickEvent evt) {
	}

	default void itemClick(ItemClickEvent evt) {
	}
}
