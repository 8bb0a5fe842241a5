// Stand-in for the platform's AdvConAp: design-time advanced panel, a flex panel with a summary, a toolbar and a child panel, that may be collapsed.
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class AdvConAp extends FlexPanelAp {

	private boolean collapsible;

	@SimplePropertyAttribute
	public boolean isCollapsible() {
		return collapsible;
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "advcontainer");
		ctl.put("collapsible", collapsible);
		return ctl;
	}
}
