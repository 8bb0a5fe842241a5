/*
 * Ends a selection, carrying an untyped payload and a cancel flag that a listener can set; they
 * start as null and false.
 */
package kd.bos.list.events;

import java.util.EventObject;

/**
* 选择事件
*/
public class EndSelectEvent extends EventObject
{
	private static final long serialVersionUID = -7072987509084499846L;
	private boolean cancel;
	private Object data;

	public EndSelectEvent(Object source)
	{
		super(source);
	}
	
	public boolean isCancel()
	{
		return cancel;
	}
	
	public void setCancel(boolean cancel)
	{
		this.cancel = cancel;
	}

	public Object getData()
	{
		return data;
	}
	
	public void setData(Object value)
	{
		this.data = value;
	}
}
