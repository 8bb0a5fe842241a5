// Stand-in for the platform's AdvConBarItemAp: a button of an advanced panel's toolbar, which runs an operation.
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.metadata.form.control.BarItemAp;

public class AdvConBarItemAp extends BarItemAp {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "advconbaritem");
		return ctl;
	}
}
