/*
 * Bundles a close callback and a primary key into one event; both are fixed at construction and
 * have no setters.
 */
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;

/**
 * <p>单据关闭回调事件</p>
 */
public class BillClosedCallBackEvent extends EventObject {

	private static final long serialVersionUID = -6015767326773558527L;
	
	private Object pkId;
	private CloseCallBack closeCallBack;

	/**
	 * The callback comes second and the primary key third, unlike the field order.
	 */
	public BillClosedCallBackEvent(Object obj, CloseCallBack closeCallBack, Object pkId) {
		super(obj);
		this.pkId = pkId;
		this.closeCallBack = closeCallBack;
	}

	public Object getPkId() {
		return pkId;
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

}
