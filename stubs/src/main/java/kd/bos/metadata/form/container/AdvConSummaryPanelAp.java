// Stand-in for the platform's AdvConSummaryPanelAp: the summary (title) area of an advanced panel.
package kd.bos.metadata.form.container;

import java.util.Map;

public class AdvConSummaryPanelAp extends FlexPanelAp {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "advconsummarypanel");
		return ctl;
	}
}
