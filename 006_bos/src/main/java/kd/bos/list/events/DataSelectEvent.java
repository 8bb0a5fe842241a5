/*
 * Reports a data selection: whether several values may be chosen, the selected values, and a close
 * callback that only its setter fills in.
 */
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.CloseCallBack;

/**
* 数据选择事件
*/
public class DataSelectEvent extends EventObject
{
	boolean isMultiple;

	public boolean isMultiple() {
		return isMultiple;
	}

	public void setMultiple(boolean isMultiple) {
		this.isMultiple = isMultiple;
	}

	
	private CloseCallBack closeCallBack;
	
	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}

	/**
	 * Transient, so it is dropped on serialization and is null after deserializing; otherwise it
	 * starts as an empty list.
	 */
	transient List<Object> selectedValues = new ArrayList<Object>();	
	
	
	public List<Object> getSelectedValues() {
		return selectedValues;
	}

	public void setSelectedValues(List<Object> selectedValues) {
		this.selectedValues = selectedValues;
	}

	private static final long serialVersionUID = -3974167734160460263L;

	public DataSelectEvent(Object source)
	{
		super(source);
	}

	public DataSelectEvent(Object source, boolean isMultiple ,List<Object> selectedValues)
	{
		super(source);
		this.isMultiple = isMultiple;
		// Stores the given list itself, so a null argument makes getSelectedValues return null.
		this.selectedValues = selectedValues;
	}

}
