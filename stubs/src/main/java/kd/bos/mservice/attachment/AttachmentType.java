// Stand-in for the platform's AttachmentType: where an attachment hangs, an attachment panel or an attachment field.
package kd.bos.mservice.attachment;

public enum AttachmentType {

	attachmentpanel("1"), attachmentfield("2");

	private final String value;

	AttachmentType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
