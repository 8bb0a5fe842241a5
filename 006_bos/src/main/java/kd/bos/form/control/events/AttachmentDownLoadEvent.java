package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Attachments downloaded from a control: a list of attachment maps, or a map of attachment rows by
 * uid, as the control holds them.
 */
public class AttachmentDownLoadEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Object attachments;

	public AttachmentDownLoadEvent(Object source, Object attachments) {
		super(source);
		this.attachments = attachments;
	}

	public Object getAttachments() {
		return attachments;
	}
}
