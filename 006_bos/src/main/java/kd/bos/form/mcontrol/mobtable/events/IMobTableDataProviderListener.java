/*
 * Callback given an event on which a data provider can be set.
 */
package kd.bos.form.mcontrol.mobtable.events;

public interface IMobTableDataProviderListener {
	
	public void createMobTableDataProvider(MobTableDataProviderEvent args);

}
