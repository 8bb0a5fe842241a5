/*
 * Gives the base control map the client type "filtergrid", and builds a new FilterGrid as the
 * runtime control.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.FilterGrid;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of a grid of filter conditions.
 */
public class FilterGridAp extends ControlAp<FilterGrid> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// This runs after the base map is filled, so it replaces any type already stored there.
		ctl.put("type", "filtergrid");
		return ctl;
	}

	@Override
	protected FilterGrid createRuntimeControl() {
		return new FilterGrid();
	}
}
