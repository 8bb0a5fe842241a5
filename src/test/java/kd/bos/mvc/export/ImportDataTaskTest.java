package kd.bos.mvc.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.list.ListShowParameter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.web.WebServer;

/**
 * An import template uploaded as a page's attachment panel uploads it (to the started program's attachment/upload.do,
 * without a path) and given to the import dialog of the sample target bill's list becomes bills: the background import
 * reads the sheet's bills with their entry rows, saves them through the bill's save web API and reports them all
 * saved, on the task's progress page and in its import log too.
 */
public class ImportDataTaskTest {

	/**
	 * The template: entity marks, instructions, field names, titles, then a bill of two entry rows and three of one, their
	 * numbers of the prefix.
	 */
	public static byte[] template(String prefix) throws IOException {
		String[][] rows = { { "示例目标单 # demo_bill2", "entry # entryentity" }, { "fill in below" }, { "billno", "qty" },
				{ "*Bill number", "Qty" }, { prefix + "-1", "5" }, { null, "6" }, { prefix + "-2", "1" }, { prefix + "-3", "1" },
				{ prefix + "-4", "1" } };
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

	/** The file uploaded to the started program by a logged-in user as a page's attachment panel uploads it: the link answered. */
	public static String browserUpload(byte[] file, String name) throws Exception {
		Server server = WebServer.start(0);
		String url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpPost login = new HttpPost(url + "api/upgradeLogin.do");
			login.setEntity(new StringEntity("{\"tenantid\":\"local\",\"accountId\":\"local\"}", StandardCharsets.UTF_8));
			HttpPost upload = new HttpPost(url + "attachment/upload.do");
			upload.setHeader("access_token", JSON.parseObject(EntityUtils.toString(client.execute(login).getEntity()))
					.getJSONObject("data").getString("access_token"));
			upload.setEntity(MultipartEntityBuilder.create().addBinaryBody("file", file, ContentType.DEFAULT_BINARY, name).build());
			return JSON.parseObject(EntityUtils.toString(client.execute(upload).getEntity())).getString("url");
		} finally {
			server.stop();
		}
	}

	/** The import dialog of the sample target bill's list, opened with the custom parameters. */
	public static IFormView importDialog(Map<String, Object> params) {
		ListShowParameter list = new ListShowParameter();
		list.setBillFormId("demo_bill2");
		FormShowParameter dialog = new FormShowParameter();
		dialog.setFormId("bos_import");
		dialog.setParentPageId(FormFixture.show(list).getPageId());
		dialog.setCustomParam("BillFormId", "demo_bill2");
		dialog.getCustomParams().putAll(params);
		return FormFixture.show(dialog);
	}

	@Test
	public void theRowsOfAnUploadedTemplateAreSavedAsBills() throws Exception {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("ff");
		IFormView importDialog = importDialog(new HashMap<>());
		Map<String, Object> file = new HashMap<>();
		file.put("url", browserUpload(template("I"), "import.xlsx"));
		file.put("name", "import.xlsx");
		file.put("size", 1);
		FormFixture.invoke(importDialog, "attachmentpanelap", "upload", Collections.singletonList(file));
		FormFixture.invoke(importDialog, "btnok", "click");
		Long taskId = DB.query(DBRoute.basedata, "SELECT MAX(fid) FROM t_bas_importtask", rs -> rs.next() ? rs.getLong(1) : null);
		TaskInfo task = ReportExportDataTaskTest.ended(taskId.toString());

		assertEquals(task.getData(), TaskInfo.STATUS_COMPLETED, task.getStatus());
		assertTrue(task.getData(), task.getData().contains("\"total\":4,\"failed\":0"));
		assertEquals(Integer.valueOf(2), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_demo_bill2_e e JOIN t_demo_bill2 b"
				+ " ON e.fid = b.fid WHERE b.fbillno = ?", new Object[] { "I-1" }, rs -> rs.next() ? rs.getInt(1) : 0));

		// the task's progress page shows the file's four bills saved
		BillShowParameter progress = new BillShowParameter();
		progress.setFormId("bos_importtask");
		progress.setPkId(taskId);
		IFormView progressPage = FormFixture.show(progress);
		assertEquals(4, ((Number) progressPage.getModel().getValue("succeedcount", 0)).intValue());

		// the import leaves its log, whose page shows the file's row and the totals
		BillShowParameter log = new BillShowParameter();
		log.setFormId("bos_importlog");
		log.setPkId(DB.query(DBRoute.basedata, "SELECT fid FROM t_bas_importlog WHERE fbillno = ?", new Object[] { taskId.toString() },
				rs -> rs.next() ? rs.getLong(1) : null));
		String page = FormFixture.invoke(ListOperationTest.open(log), "", "loadData");
		assertTrue(page, page.contains("\"import.xlsx\",4,0,") && page.contains("{\"v\":4,\"k\":\"total\"}"));
	}

	/**
	 * A bill of two entries whose second row fills only the first entry is read whole: the second entry's must-input
	 * column counts only on the rows that fill that entry.
	 */
	@Test
	public void aRowFillingOnlyTheFirstEntryIsReadWithItsBill() {
		RequestContext.getOrCreate().setUserId("1");
		Object[][] rows = { { "签名方案 # sign_scheme", "filterentry # filterentry", "orgentry # orgentry" }, { "fill in below" },
				{ "formnumber", "filtername", "orgid.number" }, { "*Form", "Filter name", "*Org" }, { "demo_bill2", "f1", "100" },
				{ null, "f2", null } };
		JSONArray sheet = new JSONArray();
		for (Object[] row : rows) {
			sheet.add(new JSONArray(Arrays.asList(row)));
		}
		ImportEntityDataReader reader = ImportEntityDataReader.create(EntityMetadataCache.getDataEntityType("sign_scheme"));
		reader.init(sheet, true);
		JSONObject bill = new JSONObject();

		assertEquals(2, reader.read(sheet, 3, reader.getNextBeginRow(sheet, 3, sheet.size() - 1), bill));
		assertEquals(2, bill.getJSONArray("filterentry").size());
		assertEquals(1, bill.getJSONArray("orgentry").size());
	}
}
