package kd.bos.web.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.export.ReportExportDataTaskTest;

/**
 * The web actions on an open page of the shipped list of the conversion's source bill: its page actions, its rows for
 * analysis, and the download of what its export stored.
 */
public class FormActionListTest {

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("list");
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 4481, "EX-1", "A", 4482, "EX-2", "B" });
	}

	/** Opens the list of the source bills as a page of the current session, its two rows selected; its page id. */
	private static String openList() {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("botp_srcbill");
		parameter.createClientConfig(new HashMap<>());
		IPageCache pageCache = SessionManager.getCurrent().getPageCache(parameter.getPageId());
		pageCache.put(FormShowParameter.class.getSimpleName(), parameter.toString());
		pageCache.saveChanges();
		select(parameter.getPageId(), 4481L, 4482L);
		return parameter.getPageId();
	}

	private static void select(String pageId, Object... keys) {
		BillList list = SessionManager.getCurrent().getView(pageId).getControl("billlistap");
		list.setSelectedRows(Arrays.asList(keys));
		SessionManager.getCurrent().commitCache();
	}

	private static HttpServletRequest request(Map<String, String> params) {
		return (HttpServletRequest) Proxy.newProxyInstance(FormActionListTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "getParameter".equals(method.getName()) || "getHeader".equals(method.getName())
						? params.get(args[0]) : "getScheme".equals(method.getName()) ? "http" : null);
	}

	private static HttpServletResponse response(ByteArrayOutputStream body) {
		ServletOutputStream out = new ServletOutputStream() {
			@Override
			public void write(int b) {
				body.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener) {
			}
		};
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(body, StandardCharsets.UTF_8));
		return (HttpServletResponse) Proxy.newProxyInstance(FormActionListTest.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getWriter":
						return writer;
					case "getOutputStream":
						return out;
					default:
						return null;
					}
				});
	}

	private static String call(String method, Map<String, String> params) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		FormAction.class.getMethod(method, HttpServletRequest.class, HttpServletResponse.class).invoke(new FormAction(),
				request(params), response(body));
		return body.toString("UTF-8");
	}

	@Test
	public void analysisReadsTheColumnsAndRowsOfTheOpenList() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("pageId", openList());
		String columns = call("getQingColumns", params);
		assertTrue(columns, columns.contains("{\"key\":\"billno\",\"ormKey\":\"billno\",\"name\":{\"zh_CN\":\"单据编号\"}"));
		params.put("startRow", "1");
		params.put("limit", "10");
		String data = call("getQingData", params);
		assertTrue(data, data.contains("\"EX-2\",\"B\",null,4482,"));
	}

	/**
	 * A page action sent from a page of this server (its Origin and Referer, as the browser sends them) runs; the same
	 * sent from a page of another site is refused.
	 */
	@Test
	public void pageActionsAreTakenFromThisServersPagesOnly() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("pageId", openList());
		params.put("params", "[{\"key\":\"\",\"methodName\":\"loadData\",\"args\":[],\"postData\":[]}]");
		params.put("Host", "127.0.0.1:8080");
		params.put("Origin", "http://127.0.0.1:8080");
		params.put("Referer", "http://127.0.0.1:8080/index.html");
		String own = call("batchInvokeAction", params);
		assertTrue(own, own.contains("billlistap"));
		params.put("Origin", "http://example.com");
		params.put("Referer", "http://example.com/index.html");
		String other = call("batchInvokeAction", params);
		assertTrue(other, other.startsWith("Resources not found."));
	}

	/** The bill numbers of the rows of the workbook that the list export's link downloads, under its title row. */
	private static String download(String url) throws Exception {
		try (XSSFWorkbook wb = new XSSFWorkbook(FileServiceFactory.getAttachmentFileService().getInputStream(
				url.substring(url.indexOf("path=") + 5)))) {
			Sheet sheet = wb.getSheet("sheet1");
			assertEquals("单据编号", sheet.getRow(0).getCell(0).getStringCellValue());
			StringBuilder billNos = new StringBuilder();
			for (int row = 1; row <= sheet.getLastRowNum(); row++) {
				billNos.append(sheet.getRow(row).getCell(0).getStringCellValue()).append(' ');
			}
			return billNos.toString().trim();
		}
	}

	private static String export(String pageId) throws InterruptedException {
		return JSON.parseObject(ReportExportDataTaskTest.export("kd.bos.mvc.export.ExportListTask", pageId, "botp_srcbill").getData())
				.getString("downloadurl");
	}

	/**
	 * The export's link gives the workbook that the export action wrote of the list's selected rows; a second export from
	 * the same page downloads the rows then selected.
	 */
	@Test
	public void exportDownloadWritesWhatTheListExportStored() throws Exception {
		String pageId = openList();
		String url = export(pageId);
		assertEquals("EX-2 EX-1", download(url));

		select(pageId, 4481L);
		assertEquals("EX-1", download(export(pageId)));
	}
}
