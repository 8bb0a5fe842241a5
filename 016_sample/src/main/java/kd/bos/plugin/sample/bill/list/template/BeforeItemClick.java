/*
 * List plugin that, before a toolbar click, tests the clicked item's key against KEY_BARITEM1.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/** 
 * 列表工具栏前置点击事件触发。
 */
public class BeforeItemClick extends AbstractListPlugin {

	private static final String KEY_BARITEM1 = "baritemap1";

	public void beforeItemClick(BeforeItemClickEvent evt) {

		// Any other item key skips this branch entirely.
		if (StringUtils.equals(KEY_BARITEM1, evt.getItemKey())) {
		}
	}
}
