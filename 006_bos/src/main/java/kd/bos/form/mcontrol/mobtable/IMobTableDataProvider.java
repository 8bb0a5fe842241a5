package kd.bos.form.mcontrol.mobtable;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.mcontrol.mobtable.events.MobTableDataProviderArgs;

/**
 * Loads the rows a mobile table shows.
 */
public interface IMobTableDataProvider {

	DynamicObjectCollection getData(MobTableDataProviderArgs args);
}
