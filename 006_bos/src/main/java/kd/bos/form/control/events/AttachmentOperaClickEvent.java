package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * A click on a custom button of an attachment: the button's key and the attachment it was shown
 * on.
 */
public class AttachmentOperaClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String operaKey;

	private final transient Object attachmentInfo;

	public AttachmentOperaClickEvent(Object source, String operaKey, Object attachmentInfo) {
		super(source);
		this.operaKey = operaKey;
		this.attachmentInfo = attachmentInfo;
	}

	public String getOperaKey() {
		return operaKey;
	}

	public Object getAttachmentInfo() {
		return attachmentInfo;
	}
}
