// Stand-in for the platform's QingFieldType: the kinds of field the analysis (Qing) tool knows, by their numbers.
package kd.bos.entity.qing;

public enum QingFieldType {
	String(1), Number(2), DateTime(3);

	private final int number;

	QingFieldType(int number) {
		this.number = number;
	}

	public int toNumber() {
		return number;
	}
}
