package kd.bos.form.operate.listop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.export.ReportExportDataTaskTest;

/**
 * The list export opens the export progress page for the selected rows of the list, by the list's
 * columns as the operation's metadata asks; the list's toolbar offers it.
 */
public class ExportListTest {

	@Test
	@SuppressWarnings("unchecked")
	public void theSelectedRowsAreExportedThroughTheProgressPage() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 3201L, "EL-1", "A" });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("botp_srcbill");
		IFormView list = FormFixture.show(parameter);
		list.invokeOperation("exportlist");
		String actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("暂无数据可以引出"));

		BillList billList = list.getControl("billlistap");
		billList.listRowClick(0, 3201L);
		// the item of the list's toolbar that the client shows, clicked as the client sends it
		Map<String, Object> item = ((List<Map<String, Object>>) FormMetadataCache.getListToolBar("botp_srcbill").get("items")).get(0);
		Map<String, Object> click = new HashMap<>();
		click.put("itemKey", item.get("id"));
		click.put("operationKey", item.get("opk"));
		actions = FormFixture.invoke(list, "toolbarap", "itemClick", click);

		// the progress page opens behind the licence check, which the licence stand-in refuses
		assertTrue(actions, "bar_exportlist".equals(item.get("id")) && actions.contains("许可") && !actions.contains("暂无数据可以引出"));
	}

	/**
	 * The export by an export template asks which template when two fit the list's bill (an export template and one of
	 * no kind, which its creator may use; not an import template): the pick lists them and OK gives back the one
	 * selected, by which the export goes on to its progress page, whose workbook holds the selected row in the
	 * template's columns, in the template's order.
	 */
	@Test
	public void twoTemplatesAreOfferedAndThePickedOneExports() throws Exception {
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 3202L, "EL-2", "A" });
		String sql = "MERGE INTO t_bas_importtemplate (fid, fnumber, fbizobjectid, ftemplatetype, fapplyscope, fcreatorid) KEY (fid)"
				+ " VALUES (?, ?, ?, ?, ?, ?)";
		DB.execute(DBRoute.basedata, sql, new Object[] { 7201L, "ET-1", "botp_srcbill", "EXPT", "0", 0L });
		DB.execute(DBRoute.basedata, sql, new Object[] { 7202L, "ET-2", "botp_srcbill", null, "2", 1L });
		DB.execute(DBRoute.basedata, sql, new Object[] { 7203L, "ET-3", "botp_srcbill", "IMPT", "0", 0L });
		// the template's field tree: its bill, then the columns under it
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_importtemplateentry (fentryid, fid, fseq, fpid, fentitynumber, fisimport)"
				+ " KEY (fentryid) VALUES (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?)", new Object[] { 72021L, 7202L, 1, 0L,
						"botp_srcbill", "1", 72022L, 7202L, 2, 72021L, "billstatus", "1", 72023L, 7202L, 3, 72021L, "billno", "1" });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("botp_srcbill");
		IFormView list = FormFixture.show(parameter);
		((BillList) list.getControl("billlistap")).listRowClick(0, 3202L);
		Map<String, Object> click = new HashMap<>();
		click.put("itemKey", "bar_exportlist_expt");
		click.put("operationKey", "exportlist_expt");
		// the pick is shown behind the licence check, which the licence stand-in refuses
		assertTrue(FormFixture.invoke(list, "toolbarap", "itemClick", click).contains("许可"));

		IFormView pick = FormFixture.dialog(list, "bos_selectexporttemplate",
				new CloseCallBack(ExportList_expt.class.getName(), "selectexporttemplate"), Collections.singletonMap("TemplateType", "EXPT"));
		assertEquals(2, pick.getModel().getEntryRowCount("entryentity"));
		assertEquals("ET-2", pick.getModel().getValue("number", 1));
		assertTrue(FormFixture.invoke(pick, "btnok", "click").contains("请选择引出模板"));
		String actions = FormFixture.post(pick, Collections.singletonMap("entryentity", Collections.singletonMap("selRows",
				Collections.singletonList(1))), "btnok", "click");
		// the list goes on to the progress page, behind the licence check too
		assertTrue(actions, actions.contains("closeWindow") && actions.contains("{\"pageId\":\"" + list.getPageId() + "\",\"actions\"")
				&& actions.contains("许可"));

		// the progress page, opened with the template picked as the list opens it, writes the workbook by the template
		FormShowParameter progressParameter = new FormShowParameter();
		progressParameter.setFormId("bos_exportdataprogress");
		progressParameter.setParentPageId(list.getPageId());
		progressParameter.setCustomParams(JSON.parseObject("{\"entitynumber\":\"botp_srcbill\",\"entityname\":\"源单\","
				+ "\"templateId\":\"7202\",\"fillparent\":\"true\",\"EXPORT_LIST_TYPE\":\"EXPT\"}"));
		IFormView progress = FormFixture.show(progressParameter);
		FormFixture.invoke(progress, "progressbarap", "onProgress");
		String url = JSON.parseObject(ReportExportDataTaskTest.ended(FormFixture.current(progress).getPageCache().get("export_taskid"))
				.getData()).getString("downloadurl");
		try (XSSFWorkbook workbook = new XSSFWorkbook(FileServiceFactory.getAttachmentFileService().getInputStream(
				url.substring(url.indexOf("path=") + 5)))) {
			Sheet sheet = workbook.getSheet("sheet1");
			assertEquals("billstatus,billno", sheet.getRow(0).getCell(0) + "," + sheet.getRow(0).getCell(1));
			assertEquals("A,EL-2", sheet.getRow(1).getCell(0) + "," + sheet.getRow(1).getCell(1));
			assertEquals(1, sheet.getLastRowNum());
		}
	}
}
