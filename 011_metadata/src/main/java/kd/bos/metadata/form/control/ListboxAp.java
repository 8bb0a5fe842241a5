package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.ext.form.control.Listbox;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of a list box of items, one of which is clicked.
 */
public class ListboxAp extends ControlAp<Listbox> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "listbox");
		return ctl;
	}

	@Override
	protected Listbox createRuntimeControl() {
		return new Listbox();
	}
}
