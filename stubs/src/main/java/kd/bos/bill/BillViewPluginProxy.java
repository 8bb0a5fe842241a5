// Stand-in for the platform's BillViewPluginProxy: the plug-ins of a bill page, with the bill's own events.
package kd.bos.bill;

import java.util.EventObject;

import kd.bos.bill.events.ConvertPkEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;

public class BillViewPluginProxy extends FormViewPluginProxy {

	/** Tells every plug-in that the bill was loaded from the database. */
	public void fireAfterLoadData(EventObject e) {
		for (IFormPlugin plugin : getPlugIns()) {
			plugin.afterLoadData(e);
		}
	}

	/** Asks the bill plug-ins for the primary key of the bill the event's data names. */
	public void fireConvertPk(ConvertPkEvent e) {
		for (IFormPlugin plugin : getPlugIns()) {
			if (plugin instanceof AbstractBillPlugIn) {
				((AbstractBillPlugIn) plugin).convertPk(e);
			}
		}
	}
}
