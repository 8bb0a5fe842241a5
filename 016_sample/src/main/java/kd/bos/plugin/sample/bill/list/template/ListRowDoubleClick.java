/*
 * List plugin declaring listRowDoubleClick; it takes the same ListRowClickEvent type as single
 * clicks and acts on nothing.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/** 
 * 注册接口，在列表中，双击行事件触发。
 */
public class ListRowDoubleClick extends AbstractListPlugin {
	
	public void listRowDoubleClick(ListRowClickEvent args) {

	}
}
