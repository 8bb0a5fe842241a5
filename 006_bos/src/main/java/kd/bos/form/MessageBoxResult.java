package kd.bos.form;

/**
 * The button a user closed a message box with; the client posts its number back.
 */
public enum MessageBoxResult {
	Cancel(2),
	Yes(6),
	No(7);

	private final int value;

	private MessageBoxResult(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns the result with the given number, or null when the box was closed another way.
	 */
	public static MessageBoxResult forValue(int value) {
		for (MessageBoxResult result : values()) {
			if (result.value == value) {
				return result;
			}
		}
		return null;
	}
}
