package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

/**
 * Raised before an attachment is removed from a control; a listener may cancel it, with a message
 * shown on the client.
 */
public class BeforeAttachmentRemoveEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> attach;

	private boolean cancel;

	private String msg;

	public BeforeAttachmentRemoveEvent(Object source, Map<String, Object> attach) {
		super(source);
		this.attach = attach;
	}

	public Map<String, Object> getAttach() {
		return attach;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
