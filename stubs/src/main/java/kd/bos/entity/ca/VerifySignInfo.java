// Stand-in for the platform's VerifySignInfo: the result of checking one bill's signature.
package kd.bos.entity.ca;

public class VerifySignInfo {

	private boolean success;
	private String message;

	public VerifySignInfo() {
	}

	public VerifySignInfo(boolean success) {
		this.success = success;
	}

	public VerifySignInfo(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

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
