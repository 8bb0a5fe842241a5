// Stand-in for the platform's JobClient: hands a job to the scheduler of this process and returns the id of the task that runs it.
package kd.bos.schedule.executor;

import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class JobClient {

	public static String dispatch(JobInfo jobInfo) {
		return ScheduleServiceHelper.dispatch(jobInfo);
	}
}
