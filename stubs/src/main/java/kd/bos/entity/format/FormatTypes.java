// Stand-in for the platform's FormatTypes: the kinds of display format (number, date, date-time, time, currency).
package kd.bos.entity.format;

public enum FormatTypes {
	Number(0), Date(1), DateTime(2), Time(3), Currency(4);

	private final int value;

	FormatTypes(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
