package kd.bos.form.control.events;

/**
 * Told of clicks and double clicks on the rows of a grid.
 */
public interface RowClickEventListener {

	default void entryRowClick(RowClickEvent evt) {
	}

	default void entryRowDoubleClick(RowClickEvent evt) {
	}
}
