package kd.bos.mvc.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.report.ReportShowParameter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/** The background export of the shipped report, once open, writes the rows of its grid to an Excel file. */
public class ReportExportDataTaskTest {

	/** Runs an export task of the open page (a list's, a report's) of the entity as its progress page dispatches it; the task once ended. */
	public static TaskInfo export(String taskClassName, String pageId, String entityNumber) throws InterruptedException {
		JobInfo jobInfo = new JobInfo();
		jobInfo.setTaskClassname(taskClassName);
		Map<String, Object> params = new HashMap<>();
		params.put("requestcontext", RequestContext.get());
		params.put("parentpageid", pageId);
		params.put("entitynumber", entityNumber);
		params.put("entityname", entityNumber);
		jobInfo.setParams(params);
		return ended(ScheduleServiceHelper.dispatch(jobInfo));
	}

	/** The dispatched task once it has ended (or after a minute, which the export of a busy machine may need). */
	public static TaskInfo ended(String taskId) throws InterruptedException {
		TaskInfo task = ScheduleServiceHelper.queryTask(taskId);
		for (long end = System.currentTimeMillis() + 60000; !task.isTaskEnd() && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			task = ScheduleServiceHelper.queryTask(taskId);
		}
		return task;
	}

	@Test
	public void theReportsRowsAreWrittenToTheExcelFile() throws Exception {
		DB.execute(DBRoute.basedata, "MERGE INTO t_opf_target (fid, fbillno, fcontent) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 5151, "RX-1", "x" });
		ReportShowParameter parameter = new ReportShowParameter();
		parameter.setFormId("opf_report");
		IFormView report = FormFixture.show(parameter);

		TaskInfo task = export("kd.bos.mvc.export.ReportExportDataTask", report.getPageId(), "opf_report");

		assertEquals(task.getData(), TaskInfo.STATUS_COMPLETED, task.getStatus());
		String url = JSON.parseObject(task.getData()).getString("downloadurl");
		try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(url.substring(url.indexOf("path=") + 5));
				XSSFWorkbook book = new XSSFWorkbook(in)) {
			Sheet sheet = book.getSheetAt(0);
			// the title row, the header row, then the rows
			assertEquals("单据编号", sheet.getRow(1).getCell(0).getStringCellValue());
			Set<String> billNos = new HashSet<>();
			for (Row row : sheet) {
				billNos.add(row.getCell(0).getStringCellValue());
			}
			assertTrue(billNos.toString(), billNos.contains("RX-1"));
		}
	}
}
