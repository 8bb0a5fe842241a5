/*
 * Extends the base control map with the client type "citylist", and builds a new CityList at run
 * time.
 */
package kd.bos.metadata.list;

import java.util.Map;

import kd.bos.list.CityList;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of the mobile list of cities.
 */
public class CityListAp extends ControlAp<CityList> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// This overwrites any type the base class set.
		ctl.put("type", "citylist");
		return ctl;
	}

	@Override
	protected CityList createRuntimeControl() {
		return new CityList();
	}
}
