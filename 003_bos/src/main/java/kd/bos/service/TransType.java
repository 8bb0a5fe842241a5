package kd.bos.service;

/**
 * Where a date-time field takes its time zone from: the system's, the user's or the organisation's.
 * Stored in metadata as a number (timeZoneTransType).
 */
public enum TransType {

	SYSTIMEZONE(0), USERTIMEZONE(1), ORGTIMEZONE(2);

	private final int value;

	TransType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** The type stored as that number; the system zone for any other number. */
	public static TransType get(int value) {
		for (TransType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return SYSTIMEZONE;
	}
}
