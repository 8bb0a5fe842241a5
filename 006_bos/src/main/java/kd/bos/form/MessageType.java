package kd.bos.form;

/**
 * The kinds of message a form sends to its client, each by the name of the client action that
 * shows it.
 */
public enum MessageType {
	Notice("ShowNotificationMsg"), Advise("ShowWarnningMsg"), Error("showErrMsg"), Confirm("showConfirm");

	private final String action;

	MessageType(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return action;
	}
}
