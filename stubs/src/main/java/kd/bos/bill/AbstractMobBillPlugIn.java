// Stand-in for the platform's AbstractMobBillPlugIn: the base of the plug-ins of a bill page on a mobile.
package kd.bos.bill;

import java.util.EventObject;

import kd.bos.bill.events.LocateEvent;
import kd.bos.form.plugin.IMobFormPlugin;

public abstract class AbstractMobBillPlugIn extends AbstractBillPlugIn implements IMobFormPlugin {

	@Override
	public void uploadFile(EventObject args) {
	}

	@Override
	public void locate(LocateEvent locateEvent) {
	}
}
