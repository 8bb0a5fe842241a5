/*
 * Event through which a listener hands back a data provider. The constructor leaves the provider
 * null; a listener calls the setter, and the code that raised the event reads the result with the
 * getter.
 */
package kd.bos.form.mcontrol.mobtable.events;

import java.util.EventObject;

import kd.bos.form.mcontrol.mobtable.IMobTableDataProvider;

public class MobTableDataProviderEvent extends EventObject {

	private static final long serialVersionUID = 6740493855284156474L;
	
	IMobTableDataProvider mobTableDataProvider;

	public MobTableDataProviderEvent(Object source) {
		super(source);
	}


	public IMobTableDataProvider getMobTableDataProvider() {
		return mobTableDataProvider;
	}
	

	public void setMobTableDataProvider(IMobTableDataProvider mobTableDataProvider) {
		this.mobTableDataProvider = mobTableDataProvider;
	}

}
