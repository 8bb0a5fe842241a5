package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickListener;

/**
 * The base of the plug-ins of a PC list page; each list event, and each click on a row of the
 * list, does nothing unless overridden. A list plug-in hears the item clicks of the list's toolbar.
 */
public abstract class AbstractListPlugin extends AbstractFormPlugin implements IPCListPlugin, ListRowClickListener {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addItemClickListeners(ListShowParameter.TOOLBARID);
	}
}
