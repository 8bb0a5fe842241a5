/*
 * Runs the sample warning schedule demo_bigamount_ws through the scheduler and checks that user
 * 100 is told of bills EW-1 and EW-2 but not EW-3. ReportExportDataTaskTest.ended waits on the
 * dispatched task and returns its final state, whose failure reason is shown if it did not
 * complete. Matching messages are cut at their first 的 and removed from the cache, so a rerun
 * starts with none.
 */
package kd.bos.service.earlywarn.engine;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mvc.export.ReportExportDataTaskTest;
import kd.bos.notification.NotificationClientCache;
import kd.bos.notification.NotificationFormInfo;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class WarnScheduleTaskTest {

	/** The sample's warning schedule, run by the scheduler, tells its user of each source bill over 10000. */
	@Test
	public void theScheduleTellsItsUserOfEachBillOverTheAmount() throws InterruptedException {
		RequestContext.getOrCreate().setUserId("100");
		// Amounts 20000 and 10000.5 are over 10000 and 9000 is not, so only two bills are
		// expected.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno, famount) KEY (fid) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				new Object[] { 15001, "EW-1", 20000, 15002, "EW-2", 10000.5, 15003, "EW-3", 9000 });
		JobInfo job = new JobInfo();
		job.setTaskClassname(WarnScheduleTask.class.getName());
		job.setParams(Collections.singletonMap("number", "demo_bigamount_ws"));

		TaskInfo task = ReportExportDataTaskTest.ended(ScheduleServiceHelper.dispatch(job));

		assertEquals(task.getFailureReason(), TaskInfo.STATUS_COMPLETED, task.getStatus());
		List<String> told = new ArrayList<>();
		for (NotificationFormInfo message : NotificationClientCache.getUserAllNotificationFormInfos("100")) {
			String content = message.getNotification().getContent();
			// Only messages about this test's EW bills are counted; others the user may hold are
			// left alone.
			if (content.startsWith("示例源单EW-")) {
				told.add(content.substring(0, content.indexOf("的")));
				NotificationClientCache.removeNotificationFormInfo("100", message.getNotification().getNotificationId());
			}
		}
		// Sorted so the check does not depend on the order the cache returns the messages in.
		Collections.sort(told);
		assertEquals(Arrays.asList("示例源单EW-1", "示例源单EW-2"), told);
	}
}
