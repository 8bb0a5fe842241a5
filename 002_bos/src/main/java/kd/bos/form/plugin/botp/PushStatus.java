package kd.bos.form.plugin.botp;

/**
 * The push status a row of the conversion report shows: the value of its combo field.
 */
public enum PushStatus {

	Success(1),

	Fail(2);

	private final int value;

	PushStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
