package kd.bos.service.botp.track.helper;

/**
 * How a save of trackers or source bills on another thread ended.
 */
public class SaveTrackerAnsyResult {

	private boolean success;
	private Throwable exception;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}
}
