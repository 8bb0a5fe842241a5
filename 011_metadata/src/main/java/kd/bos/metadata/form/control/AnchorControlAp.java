package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.ext.form.control.AnchorControl;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of an anchor bar, whose items jump to the panels of the page.
 */
public class AnchorControlAp extends ControlAp<AnchorControl> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "anchorcontrol");
		return ctl;
	}

	@Override
	protected AnchorControl createRuntimeControl() {
		return new AnchorControl();
	}
}
