// Stand-in for the platform's BackgroundTaskSubscriber: watches a task moved to the background until it ends; with no message push to the client here, the end is only logged.
package kd.bos.schedule.form;

import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class BackgroundTaskSubscriber implements Runnable {

	private static final Log log = LogFactory.getLog(BackgroundTaskSubscriber.class);

	private static final long MAX_WAIT_SECONDS = TimeUnit.HOURS.toSeconds(2);

	private final RequestContext requestContext;

	private final JobFormInfo jobFormInfo;

	private final String taskId;

	public BackgroundTaskSubscriber(RequestContext requestContext, JobFormInfo jobFormInfo, String taskId) {
		this.requestContext = requestContext;
		this.jobFormInfo = jobFormInfo;
		this.taskId = taskId;
	}

	@Override
	public void run() {
		RequestContext.set(requestContext);
		for (long waited = 0; waited < MAX_WAIT_SECONDS; waited++) {
			TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
			if (taskInfo == null || taskInfo.isTaskEnd()) {
				String name = jobFormInfo == null || jobFormInfo.getJobInfo() == null ? "" : jobFormInfo.getJobInfo().getName();
				log.info("Background task " + taskId + " " + name + " ended: "
						+ (taskInfo == null ? "unknown" : taskInfo.getStatus()));
				return;
			}
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
