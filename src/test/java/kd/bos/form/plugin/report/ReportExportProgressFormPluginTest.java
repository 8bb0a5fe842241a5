package kd.bos.form.plugin.report;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mservice.task.SchTaskFormService;
import kd.bos.mvc.export.ReportExportDataTaskTest;
import kd.bos.service.ServiceFactory;

/**
 * The progress page runs the report's export as a task; sent to the background, a click on the task
 * in the task list tells its result on the report's page.
 */
public class ReportExportProgressFormPluginTest {

	@Test
	public void anExportWhoseReportIsNoReportFailsAndItsTaskTellsWhy() throws InterruptedException {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_samplereport");
		IFormView page = FormFixture.show(parameter);
		FormShowParameter progressParameter = new FormShowParameter();
		progressParameter.setFormId("bos_reportexportprogress");
		progressParameter.setParentPageId(page.getPageId());
		progressParameter.setCustomParam("entitynumber", "bos_samplereport");
		IFormView progress = FormFixture.show(progressParameter);

		FormFixture.invoke(progress, "progressbarap", "onProgress");
		String taskId = FormFixture.current(progress).getPageCache().get("export_taskid");
		ReportExportDataTaskTest.ended(taskId);
		FormFixture.invoke(progress, "btnok", "click");

		String actions = ServiceFactory.getService(SchTaskFormService.class).taskClick(page.getPageId(), taskId, "open",
				null);
		assertTrue(actions, actions.contains("父列表已经关闭"));
	}
}
