/*
 * List plugin that lets the base class handle a toolbar item click first, then tests the clicked
 * item's key against KEY_BARITEM1.
 */
package kd.bos.plugin.sample.bill.list.template;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/** 
 * 列表工具栏点击事件。
 */
public class ItemClick extends AbstractListPlugin {

	private static final String KEY_BARITEM1 = "baritemap1";
	
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);

		if (StringUtils.equals(KEY_BARITEM1, evt.getItemKey())) {
		}
	}
}
