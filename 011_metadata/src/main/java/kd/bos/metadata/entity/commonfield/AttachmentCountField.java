package kd.bos.metadata.entity.commonfield;

/**
 * A field that keeps how many attachments a row has: an integer field the system fills.
 */
public class AttachmentCountField extends IntegerField {
}
