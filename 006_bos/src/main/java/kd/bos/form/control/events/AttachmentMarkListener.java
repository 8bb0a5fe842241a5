package kd.bos.form.control.events;

/**
 * Told when an attachment gets a new description.
 */
public interface AttachmentMarkListener {

	void mark(AttachmentMarkEvent evt);
}
