package kd.bos.form.field.events;

/**
 * Raised before the main organization of a bill changes; a listener may cancel the change, with a
 * message shown instead of the default one.
 */
public class BeforeChangeMainOrgEventArgs {

	private boolean cancel;

	private String message;

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
