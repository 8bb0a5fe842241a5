// Stand-in for the platform's AbstractTask: a background job of the scheduler; what it reports (progress, custom data) is kept in memory by task id, and in the scheduler's task table.
package kd.bos.schedule.executor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.Task;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public abstract class AbstractTask implements Task {

	/** Task id, then what the task reported: "progress" and "customdata". */
	private static final Map<String, Map<String, Object>> REPORTS = new ConcurrentHashMap<>();

	protected String taskId;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

	/** Progress in percent. */
	public void feedbackProgress(int progress) {
		report().put("progress", progress);
		ScheduleServiceHelper.keep(taskId);
	}

	public void feedbackCustomdata(Map<String, Object> customData) {
		report().put("customdata", customData);
		ScheduleServiceHelper.keep(taskId);
	}

	/** What the task of the id reported so far: "progress" and "customdata". */
	public static Map<String, Object> getReport(String taskId) {
		Map<String, Object> report = REPORTS.get(taskId);
		return report == null ? new ConcurrentHashMap<>() : report;
	}

	private Map<String, Object> report() {
		return REPORTS.computeIfAbsent(taskId == null ? "" : taskId, id -> new ConcurrentHashMap<>());
	}
}
