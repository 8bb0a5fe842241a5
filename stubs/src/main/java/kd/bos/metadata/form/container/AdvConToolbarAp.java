// Stand-in for the platform's AdvConToolbarAp: the toolbar area of an advanced panel.
package kd.bos.metadata.form.container;

import java.util.Map;

public class AdvConToolbarAp extends FlexPanelAp {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "advcontoolbar");
		return ctl;
	}
}
