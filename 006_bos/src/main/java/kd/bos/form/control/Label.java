/*
 * A label control whose setText sends the new text to the client as the field property "text".
 */
package kd.bos.form.control;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * A text label.
 */
@KSObject
public class Label extends Control {

	@KSMethod
	public void setText(String text) {
		clientViewProxy.setFieldProperty(getKey(), "text", text);
	}
}
