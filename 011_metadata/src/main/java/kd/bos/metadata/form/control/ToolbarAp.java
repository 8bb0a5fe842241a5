package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.Toolbar;
import kd.bos.metadata.form.ContainerAp;

/**
 * Design-time description of a toolbar; its children are its bar items.
 */
public class ToolbarAp extends ContainerAp<Toolbar> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "toolbar");
		return ctl;
	}

	@Override
	protected Container createRuntimeControl() {
		return new Toolbar();
	}
}
