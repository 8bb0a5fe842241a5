/*
 * Tags the inherited control map with the client type "image", and supplies a new Image at run
 * time.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Image;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of an image.
 */
public class ImageAp extends ControlAp<Image> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "image");
		return ctl;
	}

	@Override
	protected Image createRuntimeControl() {
		// Each call gives a new instance, so runtime controls are never shared between builds.
		return new Image();
	}
}
