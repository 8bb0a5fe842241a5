// Stand-in for the platform's TabAp: design-time tab control; its children are its pages.
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.metadata.form.ContainerAp;

public class TabAp extends ContainerAp<Tab> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "tab");
		return ctl;
	}

	@Override
	protected Container createRuntimeControl() {
		return new Tab();
	}
}
