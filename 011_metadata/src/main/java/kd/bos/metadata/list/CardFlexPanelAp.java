package kd.bos.metadata.list;

import java.util.Map;

import kd.bos.metadata.form.container.FlexPanelAp;

/**
 * A flex panel inside a card of a card list, laying out some of the card's columns.
 */
public class CardFlexPanelAp extends FlexPanelAp {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "cardflexpanel");
		return ctl;
	}
}
