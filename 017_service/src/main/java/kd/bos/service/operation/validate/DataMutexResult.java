package kd.bos.service.operation.validate;

/**
 * The answer to one bill's data-lock request: its id, whether the lock was taken, and why not.
 */
public class DataMutexResult {

	private String id;
	private boolean success;
	private String message;

	public DataMutexResult(String id, boolean success) {
		this.id = id;
		this.success = success;
	}

	public String getId() {
		return id;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
