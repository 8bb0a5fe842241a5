package kd.bos.metadata.list;

import java.util.Map;

import kd.bos.list.MobileList;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of a list on a mobile page, which lists the rows of a bill that the page
 * names at run time.
 */
public class MobListAp extends ControlAp<MobileList> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "mobilelist");
		return ctl;
	}

	@Override
	protected MobileList createRuntimeControl() {
		return new MobileList();
	}
}
