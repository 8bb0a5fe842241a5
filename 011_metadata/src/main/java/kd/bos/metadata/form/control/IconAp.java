/*
 * Adds the client type "icon" to the base control map, and each runtime build returns a new Icon.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Icon;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of an icon.
 */
public class IconAp extends ControlAp<Icon> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// This overwrites any type the base class already put.
		ctl.put("type", "icon");
		return ctl;
	}

	@Override
	protected Icon createRuntimeControl() {
		return new Icon();
	}
}
