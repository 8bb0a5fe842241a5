package kd.bos.form.plugin.expt;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.export.ReportExportDataTaskTest;

/**
 * The export progress page runs the list's export as a task and, once it has ended, downloads its lasting file of the
 * list's selected rows, which the export log list shows too.
 */
public class ExportDataProgressFormPluginTest {

	@Test
	public void theProgressPageRunsTheExportAndDownloadsItsFile() throws Exception {
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno) KEY (fid) VALUES (?, ?), (?, ?), (?, ?)",
				new Object[] { 3161L, "EX-1", 3162L, "EX-2", 3163L, "EX-3" });
		ListShowParameter listParameter = new ListShowParameter();
		listParameter.setBillFormId("demo_bill1");
		IFormView list = FormFixture.show(listParameter);
		BillList billList = list.getControl("billlistap");
		billList.setSelectedRows(Arrays.asList(3161L, 3162L));
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_exportdataprogress");
		parameter.setParentPageId(list.getPageId());
		parameter.setCustomParam("entitynumber", "demo_bill1");
		parameter.setCustomParam("entityname", "示例源单");
		parameter.setCustomParam("byList", "true");
		IFormView progress = FormFixture.show(parameter);

		FormFixture.invoke(progress, "progressbarap", "onProgress");
		String taskId = FormFixture.current(progress).getPageCache().get("export_taskid");
		ReportExportDataTaskTest.ended(taskId);
		String actions = FormFixture.invoke(progress, "progressbarap", "onProgress");
		assertTrue(actions, actions.contains("99") && !actions.contains("\"a\":\"download\""));
		actions = FormFixture.invoke(progress, "progressbarap", "onProgress");
		// the progress page downloads the workbook written once in the attachment store, which the log keeps (below)
		String link = actions.replaceAll("(?s).*\\[\"([^\"]+)\"\\],\"a\":\"download\".*", "$1");
		StringBuilder cells = new StringBuilder();
		try (XSSFWorkbook workbook = new XSSFWorkbook(FileServiceFactory.getAttachmentFileService().getInputStream(
				link.substring(link.indexOf("path=") + 5)))) {
			workbook.getSheetAt(0).forEach(row -> row.forEach(cell -> cells.append(cell).append(',')));
		}
		assertTrue(cells.toString(), cells.toString().contains("EX-1,") && cells.toString().contains("EX-2,") && !cells.toString().contains("EX-3"));
		// the export log list shows the export of the page's name with its totals and that file
		ListShowParameter logParameter = new ListShowParameter();
		logParameter.setBillFormId("bos_exportlog");
		String logs = FormFixture.invoke(FormFixture.show(logParameter), "billlistap", "refresh");
		assertTrue(logs, logs.contains("\"示例源单\",\"已完成\",2,2,") && logs.contains(link));
	}
}
