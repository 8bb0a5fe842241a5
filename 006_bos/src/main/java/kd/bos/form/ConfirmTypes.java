package kd.bos.form;

/**
 * The look of a confirm box (plain, delete or save), sent to the client by its number.
 */
public enum ConfirmTypes {
	Default(0),
	Delete(1),
	Save(2);

	private final int value;

	private ConfirmTypes(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
