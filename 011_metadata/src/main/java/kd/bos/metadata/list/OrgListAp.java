/*
 * Extends the base control map with the client type "orglist", and creates a new OrgList as the
 * runtime control.
 */
package kd.bos.metadata.list;

import java.util.Map;

import kd.bos.list.OrgList;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of the mobile list of organisations.
 */
public class OrgListAp extends ControlAp<OrgList> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "orglist");
		return ctl;
	}

	@Override
	protected OrgList createRuntimeControl() {
		// Each call gives a separate instance.
		return new OrgList();
	}
}
