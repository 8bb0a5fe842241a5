package kd.bos.list.events;

import java.util.EventObject;

/**
 * A value to show in one cell of a list: the field's key, the row and the value.
 */
public class SetCellFieldValueEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String key;

	private int rowIndex;

	private transient Object value;

	public SetCellFieldValueEvent(Object source, String key, int rowIndex, Object value) {
		super(source);
		this.key = key;
		this.rowIndex = rowIndex;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public Object getValue() {
		return value;
	}
}
