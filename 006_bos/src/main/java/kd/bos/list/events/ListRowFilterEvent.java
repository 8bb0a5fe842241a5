/*
 * Marker event for row filtering; it carries only its source object.
 */
package kd.bos.list.events;

import java.util.EventObject;

/**
* 表格行过滤事件
*/
public class ListRowFilterEvent extends EventObject
{
	
	private static final long serialVersionUID = -422600479507103097L;
	
	public ListRowFilterEvent(Object source)
	{
		super(source);
	}
}
