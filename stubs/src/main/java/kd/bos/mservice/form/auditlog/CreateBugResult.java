// Stand-in for the platform's CreateBugResult: whether a bug was filed for a failed performance audit, its code and message.
package kd.bos.mservice.form.auditlog;

public class CreateBugResult {

	private final boolean success;
	private final String bugCode;
	private final String message;

	public CreateBugResult(boolean success, String bugCode, String message) {
		this.success = success;
		this.bugCode = bugCode;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getBugCode() {
		return bugCode;
	}

	public String getMessage() {
		return message;
	}
}
