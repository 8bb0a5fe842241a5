/*
 * List plugin with a beforeCreateListColumns handler that receives the column-creation arguments
 * and returns without changing them.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 注册此事件，在创建列表列之前触发。
 */
public class BeforeCreateListColumns extends AbstractListPlugin {

	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
	}
}
