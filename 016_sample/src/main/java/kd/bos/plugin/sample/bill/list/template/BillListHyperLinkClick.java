/*
 * List plugin declaring a billListHyperLinkClick handler that takes the hyperlink click arguments
 * and does nothing with them.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/** 
 * 在列表单据界面超链接点击时处理的事件。 
 */
public class BillListHyperLinkClick extends AbstractListPlugin {
	
	public void billListHyperLinkClick(HyperLinkClickArgs events) {
	}
}
