/*
 * List plugin declaring a listRowClick handler that receives the single-click row event and
 * ignores it.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/** 
 * 注册接口，在列表中，单击行事件触发。
 */
public class ListRowClick extends AbstractListPlugin {
	
	public void listRowClick(ListRowClickEvent args) {

	}
}
