package kd.bos.entity.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;

/**
 * A shipped bill's page runs its operations as the program does: the view finds each operation's class through
 * FormOperateTypes by the operation's type, and the class hands the bill to the operation service.
 */
public class BillOperationTest {

	private static IFormView newBill(BillShowParameter parameter, String formId, String billno) {
		RequestContext.getOrCreate().setUserId("1");
		parameter.setFormId(formId);
		parameter.setStatus(OperationStatus.ADDNEW);
		IFormView view = parameter.createViewForWebApi();
		view.getModel().createNewData();
		view.getModel().setValue("billno", billno);
		return view;
	}

	private static String status(Object id) {
		return DB.query(DBRoute.basedata, "SELECT fbillstatus FROM t_demo_bill2 WHERE fid = ?", new Object[] { id },
				rs -> rs.next() ? rs.getString(1) : null);
	}

	/** The sample target bill is saved, then the page edits it; its status operations move its status. */
	@Test
	public void aNewBillIsSavedSubmittedWithdrawnAuditedAndUnaudited() {
		BillShowParameter parameter = new BillShowParameter();
		IFormView view = newBill(parameter, "demo_bill2", "BO-1");

		OperationResult saved = view.invokeOperation("save");

		assertTrue(String.valueOf(saved.getAllErrorOrValidateInfo()), saved.isSuccess());
		Object id = view.getModel().getDataEntity().getPkValue();
		assertEquals(id, saved.getSuccessPkIds().get(0));
		assertEquals("A", status(id));
		assertEquals(id, parameter.getPkId());
		assertEquals(OperationStatus.EDIT, parameter.getStatus());
		assertTrue(view.invokeOperation("submit").isSuccess());
		assertEquals("B", status(id));
		OperationResult withdrawn = view.invokeOperation("unsubmit");
		assertTrue(String.valueOf(withdrawn.getAllErrorOrValidateInfo()), withdrawn.isSuccess());
		assertEquals("A", status(id));
		assertTrue(view.invokeOperation("audit").isSuccess());
		assertEquals("C", status(id));
		OperationResult unaudited = view.invokeOperation("unaudit");
		assertTrue(String.valueOf(unaudited.getAllErrorOrValidateInfo()), unaudited.isSuccess());
		assertEquals("A", status(id));
	}

	/**
	 * A save that clashes with a stored bill on several of its unique fields is refused; its page marks the fields and
	 * opens the uniqueness result (behind the licence check), or tells the clashes in a tip when they are few.
	 */
	@Test
	public void aSaveThatClashesOnSeveralUniqueFieldsShowsTheClashes() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_opf_uniquebill (fid, fbillno, fname, fdate) KEY (fid) VALUES (?, ?, ?, ?)",
				new Object[] { 7201L, "UQ-1", "甲", java.sql.Date.valueOf("2024-01-01") });
		IFormView view = newBill(new BillShowParameter(), "opf_uniquebill", "UQ-1");
		view.getModel().setValue("name", "甲");
		view.getModel().setValue("date", java.sql.Date.valueOf("2024-01-01"));

		OperationResult saved = view.invokeOperation("save");

		assertEquals(3, saved.getValidateResult().getValidateErrors().size());
		String shown = view.getActionResult().toString();
		assertTrue(shown, shown.contains("showFieldTips") && shown.contains("没有可用的许可"));

		// of another date it clashes on the number and the name alone, which the page tells in a tip
		view.getModel().setValue("date", java.sql.Date.valueOf("2024-01-02"));
		saved = view.invokeOperation("save");
		assertEquals(2, saved.getValidateResult().getValidateErrors().size());
		shown = view.getActionResult().toString();
		assertTrue(shown, shown.contains("“单据编号”、“名称”均已存在"));
	}

	/**
	 * Files uploaded to the sample source bill's attachment panel are kept with the bill when it is saved, listed with
	 * their creator when it is opened again, and removed there.
	 */
	@Test
	public void filesUploadedToTheAttachmentPanelAreKeptWithTheSavedBill() {
		IFormView view = newBill(new BillShowParameter(), "demo_bill1", "BO-2");
		RequestContext.get().setUserId("100");
		Map<String, Object> file = new HashMap<>();
		file.put("uid", "bo-att-1");
		file.put("name", "a.txt");
		file.put("size", 3);
		file.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("a.txt",
				new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8)), 60));
		AttachmentPanel panel = view.getControl("attachmentpanel");
		panel.upload(new ArrayList<>(Collections.singletonList(file)));

		OperationResult saved = view.invokeOperation("save");

		assertTrue(String.valueOf(saved.getAllErrorOrValidateInfo()), saved.isSuccess());
		assertEquals("a.txt", DB.query(DBRoute.basedata,
				"SELECT FATTACHMENTNAME FROM T_BAS_ATTACHMENT WHERE FINTERID = ? AND FBILLTYPE = ?",
				new Object[] { String.valueOf(saved.getSuccessPkIds().get(0)), "demo_bill1" },
				rs -> rs.next() ? rs.getString(1) : null));
		BillShowParameter again = new BillShowParameter();
		again.setFormId("demo_bill1");
		again.setPkId(saved.getSuccessPkIds().get(0));
		IFormView opened = FormFixture.show(again);
		String shown = opened.getActionResult().toString();
		assertTrue(shown, shown.contains("name=a.txt") && shown.contains("creator=管理员"));
		FormFixture.invoke(opened, "attachmentpanel", "remove", file);
		assertEquals(Integer.valueOf(0), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM T_BAS_ATTACHMENT WHERE FNUMBER = ?",
				new Object[] { "bo-att-1" }, rs -> rs.next() ? rs.getInt(1) : null));
	}
}
