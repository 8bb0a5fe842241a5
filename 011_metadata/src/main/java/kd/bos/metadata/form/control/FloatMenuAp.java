package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.FloatMenu;

/**
 * Design-time description of a floating menu; its children are its items.
 */
public class FloatMenuAp extends ToolbarAp {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "floatmenu");
		return ctl;
	}

	@Override
	protected Container createRuntimeControl() {
		return new FloatMenu();
	}
}
