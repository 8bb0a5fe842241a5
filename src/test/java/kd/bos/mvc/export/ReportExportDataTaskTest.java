package kd.bos.mvc.export;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.mvc.report.ReportView;
import kd.bos.mvc.report.ReportViewTest;
import kd.bos.schedule.api.TaskInfo;

/** The background export of an open report writes the rows of its grid to an Excel file. */
public class ReportExportDataTaskTest {

	@Test
	public void theReportsRowsAreWrittenToTheExcelFile() throws Exception {
		ReportView view = (ReportView) ReportViewTest.open("rx_report");
		view.refresh();

		TaskInfo task = ExportListTaskTest.export("kd.bos.mvc.export.ReportExportDataTask", view.getPageId());

		assertEquals(task.getData(), TaskInfo.STATUS_COMPLETED, task.getStatus());
		String url = JSON.parseObject(task.getData()).getString("downloadurl");
		try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(url);
				XSSFWorkbook book = new XSSFWorkbook(in)) {
			Sheet sheet = book.getSheetAt(0);
			// the title row, the header row, then the rows
			assertEquals("Name", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("r3", sheet.getRow(4).getCell(0).getStringCellValue());
		}
	}
}
