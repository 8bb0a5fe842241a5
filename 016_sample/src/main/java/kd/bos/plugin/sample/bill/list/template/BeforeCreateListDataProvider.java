/*
 * List plugin declaring a beforeCreateListDataProvider handler; it receives the data-provider
 * creation arguments and returns without acting on them.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/** 
 * 创建列表数据提供者之前触发。 
 */
public class BeforeCreateListDataProvider extends AbstractListPlugin {

	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
	}
}
