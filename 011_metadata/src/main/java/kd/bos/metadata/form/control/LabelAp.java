package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of a label; its text is the name.
 */
public class LabelAp extends ControlAp<Label> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "label");
		ctl.put("text", getName());
		return ctl;
	}

	@Override
	protected Label createRuntimeControl() {
		return new Label();
	}
}
