package kd.bos.form.control;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * An image: shows the picture at its url; a click or an upload tells the control's listeners.
 */
@KSObject
public class Image extends Control {

	@KSMethod
	public void setUrl(String url) {
		clientViewProxy.setFieldProperty(getKey(), "url", url);
	}
}
