// Stand-in for the platform's ScheduleServiceHelper: runs a dispatched job's task class on a pool of this process, and tells the task's state, progress and reported data by its id, which it also keeps in the task table that a task's progress page reads.
package kd.bos.servicehelper.schedule;

import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class ScheduleServiceHelper {

	private static final Log log = LogFactory.getLog(ScheduleServiceHelper.class);

	private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();

	private static final ThreadPool POOL = ThreadPools.newCachedThreadPool("schedule-task");

	private ScheduleServiceHelper() {
	}

	/** Starts the job's task, run as the user who dispatched it, and returns the task's id. */
	public static String dispatch(JobInfo jobInfo) {
		String taskId = String.valueOf(DB.genLongId("t_bas_importtask"));
		TaskInfo taskInfo = new TaskInfo();
		taskInfo.setId(taskId);
		taskInfo.setStatus(TaskInfo.STATUS_SCHEDULED);
		TASKS.put(taskId, taskInfo);
		keep(taskId);
		RequestContext context = RequestContext.get();
		POOL.execute(() -> {
			RequestContext.set(context);
			try {
				run(taskId, jobInfo, taskInfo);
			} finally {
				// the pool's thread takes the next task with none of this one's context and pages, as a request's does
				RequestContext.set(null);
				SessionManager.reset();
			}
		});
		return taskId;
	}

	private static void run(String taskId, JobInfo jobInfo, TaskInfo taskInfo) {
		taskInfo.setStatus(TaskInfo.STATUS_RUNNING);
		keep(taskId);
		try {
			AbstractTask task = (AbstractTask) Class.forName(jobInfo.getTaskClassname()).newInstance();
			task.setTaskId(taskId);
			task.execute(RequestContext.get(), jobInfo.getParams());
			taskInfo.setStatus(TaskInfo.STATUS_COMPLETED);
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			taskInfo.setFailureReason(e.getMessage() == null ? e.toString() : e.getMessage());
			taskInfo.setStatus(TaskInfo.STATUS_FAILED);
		}
		keep(taskId);
	}

	/** Keeps the task's state now in the task table (t_bas_importtask), with its end time once it has ended. */
	public static void keep(String taskId) {
		TaskInfo taskInfo = queryTask(taskId);
		if (taskInfo != null) {
			DB.execute(DBRoute.basedata, "MERGE INTO t_bas_importtask (fid, fstatus, fprogress, fdata, fendtime) KEY (fid) VALUES (?, ?, ?, ?, ?)",
					new Object[] { Long.valueOf(taskId), taskInfo.getStatus(), taskInfo.getProgress(), taskInfo.getData(),
							taskInfo.isTaskEnd() ? new Timestamp(System.currentTimeMillis()) : null });
		}
	}

	/** The task's state now, or null for an unknown id. */
	public static TaskInfo queryTask(String taskId) {
		TaskInfo stored = taskId == null ? null : TASKS.get(taskId);
		if (stored == null) {
			return null;
		}
		TaskInfo taskInfo = new TaskInfo();
		taskInfo.setId(taskId);
		taskInfo.setStatus(stored.getStatus());
		taskInfo.setFailureReason(stored.getFailureReason());
		Map<String, Object> report = AbstractTask.getReport(taskId);
		Object progress = report.get("progress");
		taskInfo.setProgress(progress instanceof Number ? ((Number) progress).intValue() : 0);
		Object data = report.get("customdata");
		taskInfo.setData(data == null ? null : SerializationUtils.toJsonString(data));
		return taskInfo;
	}
}
