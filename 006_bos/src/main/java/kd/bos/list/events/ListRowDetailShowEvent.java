/*
 * Asks for the detail of a list row identified by a primary key, which can be given at
 * construction or set later.
 */
package kd.bos.list.events;

import java.util.EventObject;

public class ListRowDetailShowEvent extends EventObject {

	/**
	 * Transient, so the key is lost when the event is serialized.
	 */
	transient Object pkId;

	private static final long serialVersionUID = -701321457966890270L;

	public Object getPkId()
	{
		return pkId;
	}

	public void setPkId(Object pkId)
	{
		this.pkId = pkId;
	}

	/**
	 * 带PK参数的ctor
	 * 
	 * @param source
	 *            事件源
	 * @param pkId
	 *            单据id
	 */
	public ListRowDetailShowEvent(Object source, Object pkId) {
		super(source);
		this.pkId = pkId;

	}

	public ListRowDetailShowEvent(Object source) {
		super(source);
	}

}
