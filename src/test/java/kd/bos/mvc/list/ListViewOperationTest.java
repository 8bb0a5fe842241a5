package kd.bos.mvc.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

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

	private static Map<String, Object> item(String operationKey) {
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "tbl" + operationKey);
		item.put("operationKey", operationKey);
		return item;
	}
}
