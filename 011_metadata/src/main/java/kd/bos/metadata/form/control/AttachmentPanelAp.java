/*
 * Adds the panel's type and its caption (the element's name) to the base control map, and builds a
 * plain AttachmentPanel whose key the base class sets.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.AttachmentPanel;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of an attachment panel of a form.
 */
public class AttachmentPanelAp extends ControlAp<AttachmentPanel> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "attachmentpanel");
		// Put unconditionally, unlike the optional entries of the base map.
		ctl.put("caption", getName());
		return ctl;
	}

	@Override
	protected AttachmentPanel createRuntimeControl() {
		return new AttachmentPanel();
	}
}
