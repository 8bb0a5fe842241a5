/*
 * Describes a chat request raised from a list: the current row and field key, which only the
 * three-argument constructor sets, plus a cancel flag that listeners can set. Each accessor
 * carries the KSMethod annotation.
 */
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.script.annotations.KSMethod;

/**
 * 沟通事件信息
 * 
 */
public class ChatEvent extends EventObject {

	private boolean cancel;
	/**
	 * Package-private with no setter; stays null when the one-argument constructor is used.
	 */
	ListSelectedRow currentListSelectedRow;
	String fieldKey;

	@KSMethod
	public boolean isCancel() {
		return cancel;
	}

	@KSMethod
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	@KSMethod
	public ListSelectedRow getCurrentListSelectedRow() {
		return currentListSelectedRow;
	}

	@KSMethod
	public String getFieldKey() {
		return fieldKey;
	}

	private static final long serialVersionUID = 4785387653090736503L;

	/**
	 * ctor
	 * 
	 * @param source
	 *            事件源
	 */
	public ChatEvent(Object source) {
		// Leaves the current row and field key null.
		super(source);
	}

	/**
	 * 带当前行和字段参数的ctor
	 * 
	 * @param source
	 *            事件源
	 * @param currentListSelectedRow
	 *            当前行
	 * @param fieldKey
	 *            字段标识
	 */
	public ChatEvent(Object source, ListSelectedRow currentListSelectedRow, String fieldKey) {
		super(source);
		this.currentListSelectedRow = currentListSelectedRow;
		this.fieldKey = fieldKey;
	}
}
