// Stand-in for the platform's TabPageAp: one page of a tab control, holding controls.
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

public class TabPageAp extends ContainerAp<Container> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "tabpage");
		ctl.put("name", getName());
		return ctl;
	}
}
