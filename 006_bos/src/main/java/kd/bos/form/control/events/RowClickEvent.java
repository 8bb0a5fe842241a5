package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * A click on a row of a grid; the source is the grid, the row is its index.
 */
@KSObject
public class RowClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private int row;

	public RowClickEvent(Object source, int row) {
		super(source);
		this.row = row;
	}

	@KSMethod
	public int getRow() {
		return row;
	}
}
