package kd.bos.form.control;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * A code editor: its text is set on the client, and the text the client posts back is kept as
 * the control's view state.
 */
@KSObject
public class CodeEdit extends Control {

	@KSMethod
	public void setText(String text) {
		clientViewProxy.setFieldProperty(getKey(), "text", text);
		clientViewProxy.postBack(getKey(), text);
	}

	@KSMethod
	public String getText() {
		Object text = clientViewProxy.getViewState(getKey());
		return text == null ? null : text.toString();
	}
}
