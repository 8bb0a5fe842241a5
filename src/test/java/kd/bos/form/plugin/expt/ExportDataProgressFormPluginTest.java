package kd.bos.form.plugin.expt;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * The export progress page runs the list's export as a task and, once it has ended, downloads its file.
 */
public class ExportDataProgressFormPluginTest {

	@Test
	public void theProgressPageRunsTheExportAndDownloadsItsFile() throws InterruptedException {
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (3161, 'EX-1', 'A')");
		ListShowParameter listParameter = new ListShowParameter();
		listParameter.setBillFormId("botp_srcbill");
		IFormView list = FormFixture.show(listParameter);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_exportdataprogress");
		parameter.setParentPageId(list.getPageId());
		parameter.setCustomParam("entitynumber", "botp_srcbill");
		parameter.setCustomParam("entityname", "源单");
		parameter.setCustomParam("byList", "true");
		IFormView progress = FormFixture.show(parameter);

		FormFixture.invoke(progress, "progressbarap", "onProgress");
		String taskId = FormFixture.current(progress).getPageCache().get("export_taskid");
		TaskInfo task = ScheduleServiceHelper.queryTask(taskId);
		for (int i = 0; i < 100 && !task.isTaskEnd(); i++) {
			Thread.sleep(50);
			task = ScheduleServiceHelper.queryTask(taskId);
		}
		String actions = FormFixture.invoke(progress, "progressbarap", "onProgress");
		assertTrue(actions, actions.contains("99") && !actions.contains("exportid="));
		actions = FormFixture.invoke(progress, "progressbarap", "onProgress");
		assertTrue(actions, actions.contains("exportid="));
	}
}
