// Stand-in for the platform's print Amount: an amount text of a print template, formatted by the template's number format.
package kd.bos.metadata.print.control;

public class Amount extends Text {

	private Long inteFormatId = 0L;

	public Long getInteFormatId() {
		return inteFormatId;
	}

	public void setInteFormatId(Long inteFormatId) {
		this.inteFormatId = inteFormatId;
	}
}
