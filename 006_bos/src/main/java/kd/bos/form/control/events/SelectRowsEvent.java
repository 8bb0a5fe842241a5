/*
 * Reports a change in row selection with the newly selected and the previously selected row
 * indexes, both fixed at construction.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 行选择变化事件
 * 
 */
@KSObject
public class SelectRowsEvent extends EventObject {

	private static final long serialVersionUID = -441164046171605092L;

	/**
	 * 本次选中的行索引
	 */
	private List<Integer> newRows;
	
	/**
	 * 上次选中的行索引
	 */
	private List<Integer> oldRows;
	

	@KSMethod
	public List<Integer> getNewRows() {
		return newRows;
	}

	@KSMethod
	public List<Integer> getOldRows() {
		return oldRows;
	}

	public SelectRowsEvent(Object source, List<Integer> newRows,
			List<Integer> oldRows) {
		super(source);
		this.newRows = newRows;
		this.oldRows = oldRows;
	}

	/**
	 * 获取事件源控件对象
	 *
	 */
	@KSMethod
	@Override
	public Object getSource() {
		// Returns the same source as EventObject; the override exists so that getSource carries
		// the @KSMethod annotation.
		return super.getSource();
	}

}
