// Stand-in for the platform's CardEntryFieldAp: a field shown inside a card of a card entry, with the look of its text.
package kd.bos.metadata.form.cardentry;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.form.control.FieldAp;

public class CardEntryFieldAp extends FieldAp {

	private final Map<String, Object> style = new LinkedHashMap<>();

	public void setDisplayFormatString(String displayFormatString) {
		style.put("fs", displayFormatString);
	}

	public void setFieldForeColor(String fieldForeColor) {
		style.put("fc", fieldForeColor);
	}

	public void setFieldFontSize(int fieldFontSize) {
		style.put("fsize", fieldFontSize);
	}

	public void setFieldTextAlign(String fieldTextAlign) {
		style.put("ta", fieldTextAlign);
	}

	public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
		style.put("nz", noDisplayScaleZero);
	}

	public void setShowTitle(boolean showTitle) {
		style.put("showtitle", showTitle);
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.putAll(style);
		return ctl;
	}
}
