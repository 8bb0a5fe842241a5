// Stand-in for the platform's OperationStatus: the status a form or bill page is opened in, with the number sent to the client.
package kd.bos.bill;

/**
 * The number of each status is the power of two of its bit in the lock and visible masks of the
 * form metadata (new 1, edit 2, view 4, submit 16, audit 32).
 */
public enum OperationStatus {
	ADDNEW(0),
	EDIT(1),
	VIEW(2),
	SUBMIT(4),
	AUDIT(5);

	private final int value;

	OperationStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns the status with the given number, or null when none has it.
	 */
	public static OperationStatus forValue(int value) {
		for (OperationStatus status : values()) {
			if (status.value == value) {
				return status;
			}
		}
		return null;
	}
}
