package kd.bos.mvc.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListShowParameter;

/**
 * The toolbars of shipped lists run their operations on the selected rows (the clicked one), operations of their
 * bills, and show the rows again.
 */
public class ListViewOperationTest {

	@Test
	public void theToolbarsOperationsRunOnTheSelectedRows() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_cts_layoutscheme (fid, fnumber, fname, fenable) KEY (fid) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { 4471L, "LO-1", "lo", "1", 4472L, "LO-2", "lo", "1" });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bos_newpageconfig");
		IFormView list = FormFixture.show(parameter);

		String none = FormFixture.invoke(list, "toolbarap", "itemClick", item("disable"));
		FormFixture.invoke(list, "billlistap", "listRowClick", 0, 4471);
		String disabled = FormFixture.invoke(list, "toolbarap", "itemClick", item("disable"));
		// a click on another row selects that row alone, as the client's selection says
		FormFixture.invoke(list, "billlistap", "listRowClick", 1, 4472);
		FormFixture.invoke(list, "toolbarap", "itemClick", item("delete"));
		FormFixture.invoke(list, "", "afterConfirm", "contentChange", MessageBoxResult.Yes.getValue(), "");

		assertTrue(none, none.contains("没有选中行"));
		assertTrue(disabled, disabled.contains("\"LO-1\",\"lo\",\"禁用\",4471"));
		assertEquals("1 4471", DB.query(DBRoute.basedata, "SELECT COUNT(*), MAX(fid) FROM t_cts_layoutscheme WHERE fid IN (?, ?)",
				new Object[] { 4471L, 4472L }, rs -> rs.next() ? rs.getInt(1) + " " + rs.getLong(2) : ""));
	}

	/** The sample bill's delete asks the reason in its dialog, whose OK deletes the selected bill and keeps the reason. */
	@Test
	public void theControlSamplesDeleteRunsWithTheReasonEntered() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_controlsample (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 4475L, "CS-5" });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bos_controlsample");
		IFormView list = FormFixture.show(parameter);

		FormFixture.invoke(list, "billlistap", "listRowClick", 0, 4475);
		FormFixture.invoke(list, "toolbarap", "itemClick", item("delete"));
		// confirmed, the delete opens its dialog, shown behind the licence check
		String asked = FormFixture.invoke(list, "", "afterConfirm", "contentChange", MessageBoxResult.Yes.getValue(), "");
		assertTrue(asked, asked.contains("许可"));
		Map<String, Object> params = new HashMap<>();
		params.put("operateKey", "delete");
		params.put("operateOperation", "{\"sourceName\":\"MessageCallBackType\"}");
		params.put("pageId", list.getPageId());
		IFormView reason = FormFixture.dialog(list, "operatereason", null, params);
		assertTrue(FormFixture.invoke(reason, "btnok", "click").contains("请输入操作原因"));
		String deleted = FormFixture.enter(reason, "btnok", "click", "reason", "duplicate");

		assertTrue(deleted, deleted.contains("删除成功"));
		assertEquals(0, (int) DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_bos_controlsample WHERE fid = ?",
				new Object[] { 4475L }, rs -> rs.next() ? rs.getInt(1) : -1));
		// the operation keeps the reason in the background, naming the bill by the number it had
		String kept = null;
		for (int i = 0; i < 50 && kept == null; i++) {
			LockSupport.parkNanos(100_000_000L);
			kept = DB.query(DBRoute.basedata, "SELECT freason || ' ' || fdescription FROM t_bas_operatereason WHERE freid = ?",
					new Object[] { "4475" }, rs -> rs.next() ? rs.getString(1) : null);
		}
		assertEquals("duplicate 编号CS-5，删除成功", kept);
	}

	private static Map<String, Object> item(String operationKey) {
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "tbl" + operationKey);
		item.put("operationKey", operationKey);
		return item;
	}
}
