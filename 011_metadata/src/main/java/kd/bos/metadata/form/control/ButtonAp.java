/*
 * Extends the base control map with the button type, its caption and an optional image key, and
 * builds a runtime Button carrying the key and the operation key.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Button;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of a button: its caption is the name, a click runs the operation of
 * operationKey.
 */
public class ButtonAp extends ControlAp<Button> {

	private String operationKey;
	private String imageKey;

	@SimplePropertyAttribute
	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	@SimplePropertyAttribute
	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// BarItemAp overwrites this type with "baritem" after calling this method.
		ctl.put("type", "button");
		ctl.put("caption", getName());
		// A null or blank image key leaves the map without an imageKey entry.
		if (StringUtils.isNotBlank(imageKey)) {
			ctl.put("imageKey", imageKey);
		}
		return ctl;
	}

	@Override
	protected Button createRuntimeControl() {
		return new Button();
	}

	@Override
	protected void setRuntimeSimpleProperties(Button ctl) {
		super.setRuntimeSimpleProperties(ctl);
		// The operation key goes only to the runtime control here; BarItemAp adds it to the client
		// map as "opk".
		ctl.setOperationKey(operationKey);
	}
}
