/*
 * Carries an item selection from its source, with an untyped payload that stays null until setData
 * is called.
 */
package kd.bos.list.events;

import java.util.EventObject;

/**
* 选择事件
*/
public class ItemSelectEvent extends EventObject
{
	private static final long serialVersionUID = -7072987509084499846L;
	private Object data;

	public ItemSelectEvent(Object source)
	{
		super(source);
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
