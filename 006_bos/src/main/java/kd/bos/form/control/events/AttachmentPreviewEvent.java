package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Attachments previewed from a control: a list of attachment maps, or a map of attachment rows by
 * uid, as the control holds them.
 */
public class AttachmentPreviewEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Object attachments;

	public AttachmentPreviewEvent(Object source, Object attachments) {
		super(source);
		this.attachments = attachments;
	}

	public Object getAttachments() {
		return attachments;
	}
}
