/*
 * Adds the client type "search" to the base control map, and gives a new Search when the runtime
 * control is built.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Search;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of a search box.
 */
public class SearchAp extends ControlAp<Search> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "search");
		return ctl;
	}

	@Override
	protected Search createRuntimeControl() {
		// Each call returns a new instance.
		return new Search();
	}
}
