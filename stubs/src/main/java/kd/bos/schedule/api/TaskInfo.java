// Stand-in for the platform's TaskInfo: the state of a task the scheduler runs: its status, progress, the data it reported and why it failed.
package kd.bos.schedule.api;

public class TaskInfo {

	public static final String STATUS_SCHEDULED = "SCHEDULED";
	public static final String STATUS_RUNNING = "RUNNING";
	public static final String STATUS_COMPLETED = "COMPLETED";
	public static final String STATUS_FAILED = "FAILED";

	private String id;
	private String status;
	private int progress;
	private String data;
	private String failureReason;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/** Progress in percent. */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/** The custom data the task reported, as JSON. */
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getFailureReason() {
		return failureReason;
	}

	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}

	public boolean isTaskEnd() {
		return STATUS_COMPLETED.equals(status) || STATUS_FAILED.equals(status);
	}

	public boolean isFailure() {
		return STATUS_FAILED.equals(status);
	}
}
