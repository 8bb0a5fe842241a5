// Stand-in for the platform's CheckResultInfo: the result of checking a designer setting, whether it passes and why not.
package kd.bos.metadata.exception;

public class CheckResultInfo {

	private boolean success = true;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
