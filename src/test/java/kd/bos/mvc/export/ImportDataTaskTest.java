package kd.bos.mvc.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormFixture;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * An uploaded import template becomes sample target bills: the background import reads the sheet's bills with
 * their entry rows, saves them through the bill's save web API and reports them all saved, in its import log too.
 */
public class ImportDataTaskTest {

	/** The template: entity marks, instructions, field names, titles, then a bill of two entry rows. */
	private static byte[] template() throws IOException {
		String[][] rows = { { "示例目标单 # demo_bill2", "entry # entryentity" }, { "fill in below" }, { "billno", "qty" },
				{ "*Bill number", "Qty" }, { "I-1", "5" }, { null, "6" }, { "I-2", "1" }, { "I-3", "1" }, { "I-4", "1" } };
		try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Sheet sheet = book.createSheet();
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					if (rows[r][c] != null) {
						row.createCell(c).setCellValue(rows[r][c]);
					}
				}
			}
			book.write(out);
			return out.toByteArray();
		}
	}

	@Test
	public void theRowsOfAnUploadedTemplateAreSavedAsBills() throws Exception {
		RequestContext.getOrCreate().setUserId("1");
		String url = FileServiceFactory.getAttachmentFileService()
				.upload(new FileItem("import.xlsx", "/import/", new ByteArrayInputStream(template())));
		JobInfo jobInfo = new JobInfo();
		jobInfo.setTaskClassname("kd.bos.mvc.export.ImportDataTask");
		Map<String, Object> params = new HashMap<>();
		params.put("BillFormId", "demo_bill2");
		params.put("Type", "new");
		params.put("Urls", Collections.singletonList(url));
		jobInfo.setParams(params);
		String taskId = ScheduleServiceHelper.dispatch(jobInfo);
		TaskInfo task = ReportExportDataTaskTest.ended(taskId);

		assertEquals(task.getData(), TaskInfo.STATUS_COMPLETED, task.getStatus());
		assertTrue(task.getData(), task.getData().contains("\"total\":4,\"failed\":0"));
		assertEquals(Integer.valueOf(2), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_demo_bill2_e e JOIN t_demo_bill2 b"
				+ " ON e.fid = b.fid WHERE b.fbillno = 'I-1'", rs -> rs.next() ? rs.getInt(1) : 0));

		// the import leaves its log, whose page shows the file's row and the totals
		RequestContext.get().setGlobalSessionId("ff");
		BillShowParameter log = new BillShowParameter();
		log.setFormId("bos_importlog");
		log.setPkId(DB.query(DBRoute.basedata, "SELECT fid FROM t_bas_importlog WHERE fbillno = ?", new Object[] { taskId },
				rs -> rs.next() ? rs.getLong(1) : null));
		String page = FormFixture.invoke(ListOperationTest.open(log), "", "loadData");
		assertTrue(page, page.contains("\"import.xlsx\",4,0,") && page.contains("{\"v\":4,\"k\":\"total\"}"));
	}
}
