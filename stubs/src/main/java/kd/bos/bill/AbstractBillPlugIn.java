// Stand-in for the platform's AbstractBillPlugIn: the base of the plug-ins of a bill page.
package kd.bos.bill;

import java.util.EventObject;

import kd.bos.bill.events.ConvertPkEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {

	/**
	 * A bill plug-in hears the item clicks of its bill's main toolbar.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addItemClickListeners("tbmain");
	}

	/**
	 * Gives the primary key of the bill a web API request's data names (ConvertPkEvent.setPK); by default none.
	 */
	public void convertPk(ConvertPkEvent e) {
	}
}
