/*
 * Drives the toolbar of opf_bill through FormFixture. bill seeds a bill and its entry rows when
 * given an id and opens it for edit, and otherwise opens a new one. The export test finds the
 * temp-file URL in the reply, reads the workbook from the temp cache, and uploads that same URL
 * into a new bill's entry. The picture test clicks a row before the review. The option test saves
 * a user option through the option form and reads it back with ParameterHelper.
 */
package kd.bos.form.operate.formop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.parameter.ParameterShowParameter;

/**
 * The shipped bill's toolbar runs its entry's export to Excel and import from it, the review of the focused row's
 * picture and the user's options of the bill.
 */
public class BillToolbarOperationTest {

	/** The shipped bill, a new one or the one of the id with its entry rows (quantity, picture), opened by a logged-in user. */
	private static IFormView bill(Long pkId, Object[]... entryRows) {
		RequestContext.getOrCreate().setUserId("1");
		if (pkId != null) {
			// MERGE upserts, so reopening a bill of the same id with the same rows reruns cleanly.
			DB.execute(DBRoute.basedata, "MERGE INTO t_opf_bill (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { pkId, "OP-" + pkId });
			for (int i = 0; i < entryRows.length; i++) {
				// Entry ids are pkId*100+i, so bill 3621 gets entries 362100 and 362101 with seq 1
				// and 2. Each row array gives the qty, then the picture.
				DB.execute(DBRoute.basedata, "MERGE INTO t_opf_bill_e (fentryid, fid, fseq, fqty, fpicture) KEY (fentryid) VALUES (?, ?, ?, ?, ?)",
						new Object[] { pkId * 100 + i, pkId, i + 1, entryRows[i][0], entryRows[i][1] });
			}
		}
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("opf_bill");
		parameter.setPkId(pkId);
		// A seeded bill opens in EDIT and a new one in ADDNEW.
		parameter.setStatus(pkId == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
		return FormFixture.show(parameter);
	}

	@Test
	public void anEntryExportedToExcelImportsBackIntoANewBill() throws Exception {
		String actions = FormFixture.invoke(bill(3621L, new Object[] { 2, null }, new Object[] { 5, "opf/b.png" }), "bar_exportentry", "click");
		// The match stops at the first quote, which cuts the relative download URL out of the JSON
		// reply.
		Matcher url = Pattern.compile("tempfile/download\\.do[^\"]*").matcher(actions);
		assertTrue(actions, url.find());
		try (Workbook book = WorkbookFactory.create(CacheFactory.getCommonCacheFactory().getTempFileCache()
				.getInputStream(url.group()))) {
			Sheet sheet = book.getSheetAt(0);
			// Row 0 holds the title and row 1 the captions, so row 3 is the second entry row, the
			// one with quantity 5.
			assertEquals("操作单", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("数量", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals(5, sheet.getRow(3).getCell(0).getNumericCellValue(), 0);
			assertEquals("opf/b.png", sheet.getRow(3).getCell(1).getStringCellValue());
		}

		IFormView newBill = bill(null);
		// Counted first, so the imported rows are found after whatever rows the new bill opened
		// with.
		int rows = newBill.getModel().getEntryRowCount("entryentity");
		actions = FormFixture.invoke(newBill, "bar_importentry", "click");
		// The click only asks the client for a file; the upload below sends one back.
		assertTrue(actions, actions.contains("getCustomerFile"));
		Map<String, Object> file = new HashMap<>();
		// The export's own URL is reused, so the import reads the very file just exported.
		file.put("url", url.group());
		file.put("name", "entry.xlsx");
		FormFixture.invoke(newBill, "entryentity", "upload", Collections.singletonList(file));
		IDataModel model = FormFixture.current(newBill).getModel();
		assertEquals(rows + 2, model.getEntryRowCount("entryentity"));
		// The first row's quantity 2 is imported even though its picture was empty.
		assertEquals(2, ((BigDecimal) model.getValue("qty", rows)).intValue());
		assertEquals(5, ((BigDecimal) model.getValue("qty", rows + 1)).intValue());
		assertEquals("opf/b.png", model.getValue("picture", rows + 1));
	}

	@Test
	public void theFocusedRowsPictureOpensByItsAddress() {
		IFormView bill = bill(3622L, new Object[] { 1, "opf/a.png" }, new Object[] { 2, "opf/b.png" });
		// Row 1 is the second entry, so the review must open b.png, not a.png.
		FormFixture.invoke(bill, "entryentity", "entryRowClick", 1);
		String actions = FormFixture.invoke(bill, "bar_imagereview", "click");
		assertTrue(actions, actions.contains("openUrl") && actions.contains("image/downloadImage.do?path=opf/b.png"));
	}

	@Test
	public void theOptionFormKeepsTheUsersSettingsOfTheBill() {
		String actions = FormFixture.invoke(bill(3623L), "bar_option", "click");
		// the option form is made from its shipped metadata, then shown behind the licence check that the stand-in refuses
		assertTrue(actions, actions.contains("许可"));

		ParameterShowParameter parameter = new ParameterShowParameter();
		parameter.setFormId("opf_billoption");
		parameter.setCustomParam("bindformid", "opf_bill");
		// Opened directly, bound to opf_bill through the bindformid parameter.
		IFormView option = FormFixture.show(parameter);
		option.getModel().setValue("autonew", true);
		FormFixture.invoke(option, "btnsave", "click");
		// Read for user 1, the user bill() set, under form opf_bill.
		assertEquals(true, ParameterHelper.getUserOption(1L, "opf_bill").get("autonew"));
	}
}
