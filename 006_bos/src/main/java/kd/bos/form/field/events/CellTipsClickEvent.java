/*
 * Event for a click on a cell tip, holding the row index and tip ID alongside the Control that
 * raised it.
 */
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.form.control.Control;

/*
 * 描述
 * tips事件事件
 */
public class CellTipsClickEvent extends EventObject {
	private static final long serialVersionUID = -1492297655551558563L;

	private int rowIndex;

	private String tipsId;

	/**
	 * Takes a Control as the source and sets both values through the setters.
	 */
	public CellTipsClickEvent(Control source, int rowIndex, String tipsId) {
		super(source);
		this.setRowIndex(rowIndex);
		this.setTipsId(tipsId);
	}

	public String getTipsId() {
		return tipsId;
	}

	public void setTipsId(String tipsId) {
		this.tipsId = tipsId;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
}
