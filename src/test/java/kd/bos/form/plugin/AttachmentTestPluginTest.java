/*
 * Covers three ways a file ends up attached. A seeded attachment of the attachment test bill is
 * shown, then bound to the bill's attachment panel from the toolbar. A file posted into the field
 * of a new bill shows its creator and is saved. An entry row of the control sample bill takes a
 * file through its own upload dialog and keeps it when the bill saves. Outcomes are checked in the
 * returned actions and by queries on the attachment tables.
 */
package kd.bos.form.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.mservice.form.FormServiceImpl;

/**
 * The attachment test bill shows the file of its attachment field, and binds it to its attachment panel on a click;
 * the sample bill's entry rows have their attachments uploaded on a page of their own.
 */
public class AttachmentTestPluginTest {

	@Test
	public void theFileOfTheAttachmentFieldIsBoundToThePanel() {
		// The returned path becomes the path parameter of attachment 3251's url, which ties the
		// stored file to that attachment row.
		String path = FileServiceFactory.getAttachmentFileService().upload(new FileItem("j38.txt", "/j38/j38.txt",
				new ByteArrayInputStream("attached".getBytes(StandardCharsets.UTF_8))));
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_attachment (fid, fnumber, furl, fsize, fcreatetime) KEY (fid) VALUES (?, ?, ?, ?, ?)",
				new Object[] { 3251, "J38", "http://127.0.0.1/attachment/download.do?path=" + path, 8,
				Timestamp.valueOf("2024-05-06 07:08:09") });
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_attachment_l (fpkid, fid, flocaleid, fname) KEY (fpkid) VALUES (?, ?, ?, ?)",
				new Object[] { "3251zh", 3251, "zh_CN", "j38.txt" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_attachmenttest (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 3252, "AT-1" });
		// Bill 3252 is tied to attachment 3251 through the field's value table, whose fbasedataid
		// names the attachment.
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_attachmenttest_attachmentfield (fpkid, fid, fbasedataid) KEY (fpkid)"
				+ " VALUES (?, ?, ?)", new Object[] { 32521, 3252, 3251 });
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_attachmenttest");
		parameter.setPkId(3252L);
		IFormView view = FormFixture.show(parameter);
		// the attachment field shows its file with the time it was made
		String shown = view.getActionResult().toString();
		// The field's value carries the seeded create time as epoch milliseconds, together with
		// the localized name j38.txt.
		assertTrue(shown, shown.contains("createtime=" + Timestamp.valueOf("2024-05-06 07:08:09").getTime()) && shown.contains("name=j38.txt"));

		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "bindingatt");
		// The bindingatt click writes one row to t_bas_attachment for bill 3252 under the panel
		// key attachmentpanel, which the count below expects.
		String actions = FormFixture.invoke(view, "tbmain", "itemClick", item);

		assertTrue(actions, actions.contains("绑定成功"));
		assertEquals(Integer.valueOf(1), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_bas_attachment WHERE finterid = ?"
				+ " AND fattachmentpanel = ?", new Object[] { "3252", "attachmentpanel" }, rs -> rs.next() ? rs.getInt(1) : null));
	}

	/** A file uploaded into the attachment field shows with its name, creator and time, and the bill saves it. */
	@Test
	public void aFileUploadedIntoTheFieldShowsItsCreatorAndIsSavedWithTheBill() {
		// User 100 is the creator expected both in the shown value and in the saved fcreator
		// column.
		RequestContext.getOrCreate().setUserId("100");
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_attachmenttest");
		parameter.setStatus(OperationStatus.ADDNEW);
		IFormView view = FormFixture.show(parameter);
		// The file has to be in the temporary file cache first; the returned url is what the
		// posted upload names as the file's url.
		String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("f.txt",
				new ByteArrayInputStream("field".getBytes(StandardCharsets.UTF_8)), 60);
		// Posts the updateValue batch a client sends after an upload, with r of -1 for the field
		// and uid atp-f, which the query below uses to find the saved attachment.
		String shown = new FormServiceImpl().batchInvokeAction(view.getPageId(), "[{\"key\":\"\",\"methodName\":\"updateValue\","
				+ "\"args\":[],\"postData\":[{},[{\"k\":\"attachmentfield\",\"r\":-1,\"v\":[{\"uid\":\"atp-f\",\"name\":\"f.txt\","
				+ "\"size\":5,\"status\":\"success\",\"url\":\"" + url + "\"}]}]]}]");
		assertTrue(shown, shown.contains("\"creator\":{\"zh_CN\":\"管理员\"}") && shown.contains("\"createtime\":")
				&& shown.contains("\"name\":{\"zh_CN\":\"f.txt\"}"));

		Map<String, Object> save = new HashMap<>();
		save.put("itemKey", "bar_save");
		save.put("operationKey", "save");
		FormFixture.invoke(view, "tbmain", "itemClick", save);

		// Save stores the posted file as an attachment row joined to the bill's field table, with
		// the current user as its fcreator.
		assertEquals("100", DB.query(DBRoute.basedata, "SELECT a.fcreator FROM t_bas_attachmenttest_attachmentfield f"
				+ " JOIN t_bd_attachment a ON a.fid = f.fbasedataid WHERE a.fuid = ?", new Object[] { "atp-f" },
				rs -> rs.next() ? rs.getString(1) : null));
	}

	/**
	 * The attachments of an entry row of the sample bill are uploaded on their upload page, which gives them back to the
	 * row, and the bill saves them.
	 */
	@Test
	public void anEntryRowsAttachmentsUploadedOnTheirPageAreSavedWithTheBill() {
		RequestContext.getOrCreate().setUserId("100");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_controlsample (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 3261, "EA-1" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_controlsample_e (fentryid, fid, fseq, fname) KEY (fentryid) VALUES (?, ?, ?, ?)",
				new Object[] { 32611, 3261, 1, "row" });
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		parameter.setPkId(3261L);
		IFormView bill = FormFixture.show(parameter);
		// the upload page opens behind the licence check, with what the field passes
		assertTrue(FormFixture.invoke(bill, "attachments", "openEntryUploadView", 0).contains("许可"));
		Map<String, Object> row = new HashMap<>();
		row.put("k", "attachments");
		row.put("v", new ArrayList<>());
		row.put("r", 0);
		row.put("logEntityNum", "bos_controlsample");
		row.put("billPkId", "3261");
		row.put("attKey", "attachments");
		// The control key attachments and action id entrygridattachment are what the bill's close
		// handling receives when the dialog gives its files back to the row.
		CloseCallBack callBack = new CloseCallBack();
		callBack.setControlKey("attachments");
		callBack.setActionId("entrygridattachment");
		IFormView upload = FormFixture.dialog(bill, "bos_entryattach_upload", callBack, row);
		String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("e.txt",
				new ByteArrayInputStream("entry".getBytes(StandardCharsets.UTF_8)), 60);
		new FormServiceImpl().batchInvokeAction(upload.getPageId(), "[{\"key\":\"\",\"methodName\":\"updateValue\",\"args\":[],"
				+ "\"postData\":[{},[{\"k\":\"attachmentfield\",\"r\":-1,\"v\":[{\"uid\":\"atp-e\",\"name\":\"e.txt\",\"size\":5,"
				+ "\"status\":\"success\",\"url\":\"" + url + "\"}]}]]}]");
		// OK hands the posted file back to entry row 0; nothing reaches the database until the
		// bill itself saves.
		FormFixture.invoke(upload, "btnok", "click");

		Map<String, Object> save = new HashMap<>();
		save.put("itemKey", "bar_save");
		save.put("operationKey", "save");
		assertTrue(FormFixture.invoke(bill, "tbmain", "itemClick", save).contains("保存成功"));
		// The saved file is found from entry id 32611 through the entry's attachment table and
		// then its localized name.
		assertEquals("e.txt", DB.query(DBRoute.basedata, "SELECT l.fname FROM t_bos_controlsample_att f JOIN t_bd_attachment a"
				+ " ON a.fid = f.fbasedataid JOIN t_bd_attachment_l l ON l.fid = a.fid WHERE f.fentryid = ?", new Object[] { 32611 },
				rs -> rs.next() ? rs.getString(1) : null));
	}
}
