// Stand-in for the platform's BillOperationStatus: the status of a bill's data (new, edit, view, submitted, audited), numbered as OperationStatus.
package kd.bos.bill;

public enum BillOperationStatus {
	ADDNEW(0),
	EDIT(1),
	VIEW(2),
	SUBMIT(4),
	AUDIT(5);

	private final int value;

	BillOperationStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
