package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Button;
import kd.bos.form.control.MenuItem;

/**
 * Design-time description of an item of a toolbar: a button shown as a bar item.
 */
public class BarItemAp extends ButtonAp {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "baritem");
		ctl.put("opk", getOperationKey());
		return ctl;
	}

	@Override
	protected Button createRuntimeControl() {
		return new MenuItem();
	}
}
