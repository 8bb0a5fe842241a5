package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

/**
 * Files uploaded to, or removed from, a control; each url is the map the client posted for one
 * file. A listener may cancel what follows.
 */
public class UploadEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Object[] urls;
	private final String callbackKey;
	private transient Object[] names = new Object[0];
	private boolean cancel;

	public UploadEvent(Object source, Object[] urls, String callbackKey) {
		super(source);
		this.urls = urls;
		this.callbackKey = callbackKey;
	}

	public UploadEvent(Object source, Map<String, Object> url, String callbackKey) {
		this(source, new Object[] { url }, callbackKey);
	}

	public Object[] getUrls() {
		return urls;
	}

	/**
	 * The names of the files, when the control posted them apart from the urls.
	 */
	public Object[] getNames() {
		return names;
	}

	public void setNames(Object[] names) {
		this.names = names;
	}

	public String getCallbackKey() {
		return callbackKey;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
