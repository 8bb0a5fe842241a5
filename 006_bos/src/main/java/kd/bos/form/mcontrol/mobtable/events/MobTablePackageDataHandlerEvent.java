/*
 * Event that a listener fills with a package data handler. The handler stays null after
 * construction until the setter is called. Its field has package access, so code in the same
 * package can also assign it directly.
 */
package kd.bos.form.mcontrol.mobtable.events;

import java.util.EventObject;

import kd.bos.form.mcontrol.mobtable.IMobTablePackageDataHandler;

public class MobTablePackageDataHandlerEvent extends EventObject {

	private static final long serialVersionUID = -3004801537761157953L;
	
	IMobTablePackageDataHandler mobTablePackageDataHandler;
	
	public MobTablePackageDataHandlerEvent(Object source) {
		super(source);
	}


	public IMobTablePackageDataHandler getMobTablePackageDataHandler() {
		return mobTablePackageDataHandler;
	}


	public void setMobTablePackageDataHandler(IMobTablePackageDataHandler mobTablePackageDataHandler) {
		this.mobTablePackageDataHandler = mobTablePackageDataHandler;
	}

}
