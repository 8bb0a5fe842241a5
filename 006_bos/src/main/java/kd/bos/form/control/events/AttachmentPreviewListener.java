package kd.bos.form.control.events;

/**
 * Told after attachments of a control were previewed.
 */
public interface AttachmentPreviewListener {

	void attachmentAfterPreview(AttachmentPreviewEvent evt);
}
