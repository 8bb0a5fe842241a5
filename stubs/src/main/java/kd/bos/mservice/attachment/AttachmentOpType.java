// Stand-in for the platform's AttachmentOpType: what is done to an attachment, by a one-letter code.
package kd.bos.mservice.attachment;

public enum AttachmentOpType {

	Upload("A"), Save("B"), Remove("C"), Rename("D"), Mark("E"), Download("F"), PreView("G");

	private final String value;

	AttachmentOpType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
