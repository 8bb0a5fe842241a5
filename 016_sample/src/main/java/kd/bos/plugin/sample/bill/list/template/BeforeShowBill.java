/*
 * List plugin declaring a beforeShowBill handler that receives the bill-form event and returns
 * without changing it.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/** 
 * 注册事件，在显示单据界面之前触发。
 */
public class BeforeShowBill extends AbstractListPlugin {
	
	public void beforeShowBill(BeforeShowBillFormEvent e) {

	}
}
