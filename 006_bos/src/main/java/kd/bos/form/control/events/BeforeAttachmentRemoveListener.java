package kd.bos.form.control.events;

/**
 * Told before an attachment is removed, and may cancel the removal.
 */
public interface BeforeAttachmentRemoveListener {

	void beforeAttachmentRemove(BeforeAttachmentRemoveEvent evt);
}
