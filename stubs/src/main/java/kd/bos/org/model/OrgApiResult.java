// Stand-in for the platform's OrgApiResult: whether an organisation request succeeded, and why not.
package kd.bos.org.model;

public class OrgApiResult {

	private final boolean success;
	private final String message;

	public OrgApiResult(boolean success, String message) {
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
