package kd.bos.form.control.events;

/**
 * Told of clicks and double clicks on the cells of a grid.
 */
public interface CellClickListener {

	void cellClick(CellClickEvent cellClickEvent);

	void cellDoubleClick(CellClickEvent cellClickEvent);
}
