// Stand-in for the platform's AbstractBillPlugIn: the base of the plug-ins of a bill page.
package kd.bos.bill;

import kd.bos.bill.events.ConvertPkEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {

	/**
	 * Gives the primary key of the bill a web API request's data names (ConvertPkEvent.setPK); by default none.
	 */
	public void convertPk(ConvertPkEvent e) {
	}
}
