package kd.bos.form.control;

import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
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

	/**
	 * After an upload, the image's listeners are told each file's url, with the names.
	 */
	@Override
	protected UploadEvent afterUploadEvent(UploadEvent evt) {
		Object[] urls = new Object[evt.getUrls().length];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = ((Map<?, ?>) evt.getUrls()[i]).get("url");
		}
		UploadEvent after = new UploadEvent(this, urls, getKey());
		after.setNames(evt.getNames());
		return after;
	}
}
