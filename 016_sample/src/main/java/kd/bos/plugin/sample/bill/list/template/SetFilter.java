/*
 * List plugin overriding setFilter without calling super; the filter event passes through
 * unchanged.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/** 
 * 列表在切换或者刷新等操作发生数据改变时触发。
 */
public class SetFilter extends AbstractListPlugin {
	
	@Override
	public void setFilter(SetFilterEvent args) {

	}
}
