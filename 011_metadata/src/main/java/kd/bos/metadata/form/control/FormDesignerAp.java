/*
 * Gives the base control map the client type "formdesigner", and builds a FormDesigner for the
 * runtime form.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.FormDesigner;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of the form designer's canvas.
 */
public class FormDesignerAp extends ControlAp<FormDesigner> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// This is written last, so this value wins over any type the base map held.
		ctl.put("type", "formdesigner");
		return ctl;
	}

	@Override
	protected FormDesigner createRuntimeControl() {
		return new FormDesigner();
	}
}
