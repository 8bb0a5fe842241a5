package kd.bos.entity.operate;

/**
 * Attachment download: the bill's files are downloaded from its attachment panel, opened to be
 * read only.
 */
public class AttachmentDownload extends AttachmentView {
}
