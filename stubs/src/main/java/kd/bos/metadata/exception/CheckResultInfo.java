// Stand-in for the platform's CheckResultInfo: the result of checking a designer setting, whether it passes and why not.
package kd.bos.metadata.exception;

public class CheckResultInfo {

	private boolean success = true;
	private String message;
	private ErrorInfo info;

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

	/**
	 * What failed the check: the error and the item it concerns.
	 */
	public ErrorInfo getInfo() {
		return info;
	}

	public void setInfo(ErrorInfo info) {
		this.info = info;
	}
}
