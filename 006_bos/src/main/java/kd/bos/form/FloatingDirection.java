package kd.bos.form;

/**
 * The side of the screen a floating form is shown at, by the name the client knows it by.
 */
public enum FloatingDirection {
	Left("left"), Right("right"), Top("top"), Bottom("bottom");

	private final String value;

	FloatingDirection(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
