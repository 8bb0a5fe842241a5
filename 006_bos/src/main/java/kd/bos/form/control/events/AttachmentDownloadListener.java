package kd.bos.form.control.events;

/**
 * Told after attachments of a control were downloaded.
 */
public interface AttachmentDownloadListener {

	void attachmentAfterDownload(AttachmentDownLoadEvent evt);
}
