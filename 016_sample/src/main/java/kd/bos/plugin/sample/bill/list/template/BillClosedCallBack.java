/*
 * List plugin declaring a billClosedCallBack handler that receives the bill-closed event and
 * leaves it untouched.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/** 
 * 单据界面关闭回调事件处理。
 */
public class BillClosedCallBack extends AbstractListPlugin {

	public void billClosedCallBack(BillClosedCallBackEvent event) {
	}
}
