// Stand-in for the platform's AdvConChildPanelAp: the content area of an advanced panel, that collapses with it.
package kd.bos.metadata.form.container;

import java.util.Map;

public class AdvConChildPanelAp extends FlexPanelAp {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "advconchildpanel");
		return ctl;
	}
}
