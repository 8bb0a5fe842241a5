/*
 * Marks the base control map with the client type "progressbar", and creates a ProgressBar for the
 * runtime form.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.ProgressBar;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of a progress bar.
 */
public class ProgressBarAp extends ControlAp<ProgressBar> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// This replaces any type value the base map carried.
		ctl.put("type", "progressbar");
		return ctl;
	}

	@Override
	protected ProgressBar createRuntimeControl() {
		return new ProgressBar();
	}
}
