/*
 * Callback given an event on which a package data handler can be set.
 */
package kd.bos.form.mcontrol.mobtable.events;

public interface IMobTablePackageDataHandlerListener {
	
	public void createMobTablePackageDataHandler(MobTablePackageDataHandlerEvent defaultMobTablePackageDataHandler);

}
