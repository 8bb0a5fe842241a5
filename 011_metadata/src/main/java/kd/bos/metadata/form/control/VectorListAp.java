package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.VectorList;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of a list of vector icons, one of which is picked.
 */
public class VectorListAp extends ControlAp<VectorList> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "vectorlist");
		return ctl;
	}

	@Override
	protected VectorList createRuntimeControl() {
		return new VectorList();
	}
}
