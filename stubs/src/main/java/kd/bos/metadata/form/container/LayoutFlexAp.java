// Stand-in for the platform's LayoutFlexAp: a flex panel of a mobile form that lays out a row of fields.
package kd.bos.metadata.form.container;

import java.util.Map;

public class LayoutFlexAp extends FlexPanelAp {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "layoutflex");
		return ctl;
	}
}
