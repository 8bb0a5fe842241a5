// Stand-in for the platform's BeforeFieldPostBackEvent: lets plug-ins see or refuse a value the client posts to a field; the source is the field editor.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeFieldPostBackEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Object value;
	private final int rowIndex;
	private final int parentRowIndex;
	private boolean cancel;

	public BeforeFieldPostBackEvent(Object source, Object value, int rowIndex, int parentRowIndex) {
		super(source);
		this.value = value;
		this.rowIndex = rowIndex;
		this.parentRowIndex = parentRowIndex;
	}

	public Object getValue() {
		return value;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getParentRowIndex() {
		return parentRowIndex;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
