// Stand-in for the platform's VerifySignResult: whether a CA service accepted a signature, with its message.
package kd.bos.ca.bean;

public class VerifySignResult {

	private final boolean success;
	private final String message;

	public VerifySignResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
