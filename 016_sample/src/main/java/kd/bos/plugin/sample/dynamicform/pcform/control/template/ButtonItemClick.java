/*
 * Listens for clicks on the menu items of one button: registerListener subscribes this plugin to
 * the button's item clicks, and itemClick then picks out one item by its key.
 */
package kd.bos.plugin.sample.dynamicform.pcform.control.template;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 按钮 菜单项 监听
 * 
 *
 */
public class ButtonItemClick extends AbstractFormPlugin {

	private static final String KEY_BUTTON1 = "buttonap1";
	private static final String KEY_BUTTONITEM1 = "buttonap1_item1";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		Button button1 = this.getView().getControl(KEY_BUTTON1);
		button1.addItemClickListener(this);
	}
	
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {

    }

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);

		// Only the item key buttonap1_item1 is matched; clicks on the button's other items pass
		// through untouched.
		if (StringUtils.equals(evt.getItemKey(), KEY_BUTTONITEM1)) {

		}
	}
}
