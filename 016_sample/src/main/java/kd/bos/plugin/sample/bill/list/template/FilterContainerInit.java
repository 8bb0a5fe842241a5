/*
 * List plugin declaring a filterContainerInit handler that receives the filter-initialisation
 * arguments and assigns nothing to them.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/** 
 * 注册此事件，在过滤控件初始化时触发，主要用于在初始化时给过滤对象赋值。
 */
public class FilterContainerInit extends AbstractListPlugin {
	
	public void filterContainerInit(FilterContainerInitArgs args) {

	}
}
