package kd.bos.form.control.events;

/**
 * Told of clicks on the custom buttons added to attachments.
 */
public interface AttachmentOperaClickListener {

	void attachmentOperaClick(AttachmentOperaClickEvent e);
}
