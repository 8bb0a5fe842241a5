package kd.bos.entity.botp;

/**
 * A way conversion rules lead: from a source bill to a target bill, by entity number.
 */
public class ConvertPath {

	private final String sourceEntityNumber;
	private final String targetEntityNumber;

	public ConvertPath(String sourceEntityNumber, String targetEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
		this.targetEntityNumber = targetEntityNumber;
	}

	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}
}
