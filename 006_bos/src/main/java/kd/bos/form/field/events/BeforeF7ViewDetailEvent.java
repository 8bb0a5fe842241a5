/*
 * Event for viewing the detail of an F7 value. It holds a row key, a primary key and a cancel flag
 * that handlers set; the one-argument constructor leaves the row key at 0 and the key null.
 */
package kd.bos.form.field.events;

import java.util.EventObject;

public class BeforeF7ViewDetailEvent extends EventObject {

	private boolean cancel = false;

	private int rowKey;

	transient Object pkId;


	private static final long serialVersionUID = -8075172824171642700L;

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public int getRowKey() {
		return rowKey;
	}

	public void setRowKey(int rowKey) {
		this.rowKey = rowKey;
	}

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public BeforeF7ViewDetailEvent(Object source) {
		super(source);
	}

	public BeforeF7ViewDetailEvent(Object source, int rowKey, Object pkId) {
		super(source);
		this.rowKey = rowKey;
		this.pkId = pkId;
	}
}
