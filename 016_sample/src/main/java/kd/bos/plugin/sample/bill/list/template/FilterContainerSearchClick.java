/*
 * List plugin overriding filterContainerSearchClick; the override does not call super and performs
 * no work on the search-click arguments.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/** 
 * 注册此事件，可以获取过滤对象
 */
public class FilterContainerSearchClick extends AbstractListPlugin {
	
	@Override
	public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {

	}
}
