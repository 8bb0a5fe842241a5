package kd.bos.form.plugin.expt;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.export.ExportListTaskTest;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * The export progress page runs the list's export as a task and, once it has ended, downloads its file.
 */
public class ExportDataProgressFormPluginTest {

	@BeforeClass
	public static void setUp() {
		ExportListTaskTest.setUp();
	}

	@AfterClass
	public static void tearDown() {
		ExportListTaskTest.tearDown();
	}

	@Test
	public void theProgressPageRunsTheExportAndDownloadsItsFile() throws InterruptedException {
		FormFixture.form("bos_exportdataprogress", new String[0],
				() -> new Control[] { FormFixture.keyed(new ProgressBar(), "progressbarap"),
						FormFixture.keyed(new Label(), "listname"), FormFixture.keyed(new Label(), "total"),
						FormFixture.keyed(new Label(), "complete"), FormFixture.keyed(new Button(), "btncancel") },
				ExportDataProgressFormPlugin.class.getName());
		// the list page of the bills, as other tests may have served it already
		FormFixture.page("bos_list", "elt_bill", () -> new Control[] { ExportListTaskTest.list() });
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_exportdataprogress");
		parameter.setParentPageId(ExportListTaskTest.openList());
		parameter.setCustomParam("entitynumber", "elt_bill");
		parameter.setCustomParam("entityname", "Bills");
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
