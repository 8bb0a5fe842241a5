package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.CityList;
import kd.bos.list.events.EndSelectEvent;
import kd.bos.list.events.ListSelectedListener;

/**
 * The mobile city list of a city field (bos_mobilecitylist): the city picked in its list goes back to the field;
 * none picked clears it.
 */
public class MobileCityListPlugin extends AbstractFormPlugin implements ListSelectedListener {

	private static final String CITY_LIST = "citylist";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		CityList cityList = getControl(CITY_LIST);
		cityList.addListSelectedListener(this);
	}

	@Override
	public void endSelect(EndSelectEvent evt) {
		ListSelectedRowCollection rows = (ListSelectedRowCollection) evt.getData();
		if (rows == null) {
			rows = new ListSelectedRowCollection();
			rows.setClearFlag(true);
		}
		getView().returnDataToParent(rows);
		getView().close();
	}
}
