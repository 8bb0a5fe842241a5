package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.CodeEdit;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of a code editor, whose text the server sets and reads.
 */
public class CodeEditAp extends ControlAp<CodeEdit> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "codeedit");
		return ctl;
	}

	@Override
	protected CodeEdit createRuntimeControl() {
		return new CodeEdit();
	}
}
