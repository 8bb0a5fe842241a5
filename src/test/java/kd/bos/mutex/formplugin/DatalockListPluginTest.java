/*
 * Tests the data lock list pages against locks taken with MutexHelper.require on the sample bill.
 * A held lock shows in both bos_datalock and bos_mydatalock. Deleting it from the list toolbar
 * after confirming removes its row and lets another page lock the bill. The plugin's data provider
 * counts only the rows matching a fast search. The lock id is read straight from t_mutex_datalock
 * to match what the lists show.
 */
package kd.bos.mutex.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.IFormController;

/**
 * A bill that a page holds is listed among the data locks, and among the user's own; once its deletion is confirmed, the lock is released and
 * another page may take the bill.
 */
public class DatalockListPluginTest {

	/**
	 * Form id of the locked bill, and also the entity key stored in each lock row.
	 */
	private static final String BILL = "bos_controlsample";

	@Test
	@SuppressWarnings("unchecked")
	public void aBillHeldByAPageIsListedAndAConfirmedDeleteReleasesIt() {
		BillShowParameter bill = new BillShowParameter();
		bill.setFormId(BILL);
		// Takes a modify lock on object 6301 for a newly shown bill page; the StringBuilder
		// collects any message.
		assertTrue(MutexHelper.require(FormFixture.show(bill), BILL, 6301L, "modify", true, new StringBuilder()));
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bos_datalock");
		IFormView list = FormFixture.show(parameter);
		// The lock's own id, read from the table, is what the list rows carry and what the row
		// click selects.
		Long lockId = DB.query(DBRoute.basedata, "SELECT fid FROM t_mutex_datalock WHERE fentitykey = ? AND fobjectid = ?",
				new Object[] { BILL, "6301" }, rs -> rs.next() ? rs.getLong(1) : null);
		String rows = FormFixture.invoke(list, "", "loadData");
		// The rows must hold the object id as a quoted string and the lock id as a bare number.
		assertTrue(rows, rows.contains("\"6301\",") && rows.contains("," + lockId + ","));
		ListShowParameter mine = new ListShowParameter();
		mine.setBillFormId("bos_mydatalock");
		String myRows = FormFixture.invoke(FormFixture.show(mine), "", "loadData");
		assertTrue(myRows, myRows.contains("\"6301\",") && myRows.contains("," + lockId + ","));

		// The lock row is selected first, so the delete applies to it.
		FormFixture.invoke(list, "billlistap", "listRowClick", 0, lockId);
		// the delete item of the list's toolbar that the client shows, clicked as the client sends it
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", ((List<Map<String, Object>>) FormMetadataCache.getListToolBar("bos_datalock").get("items")).get(0).get("id"));
		String actions = FormFixture.invoke(list, "toolbarap", "itemClick", item);
		// The click only asks for confirmation; the lock is still present at this point.
		assertTrue(actions, actions.contains("确定要删除该记录吗"));
		// The list is fetched again as its current view before the confirmation is answered on it.
		list = FormFixture.current(list);
		((FormController) list.getService(IFormController.class)).afterConfirm("doDelete", MessageBoxResult.Yes.getValue(), "");
		actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("删除成功"));
		// A count of zero for the lock id shows the confirmed delete removed the lock row.
		assertEquals(Long.valueOf(0L), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_mutex_datalock WHERE fid = ?",
				new Object[] { lockId }, rs -> rs.next() ? rs.getLong(1) : null));
		// A new bill page taking a save lock on the same object succeeds once the lock is gone.
		assertTrue(MutexHelper.require(FormFixture.show(bill), BILL, 6301L, "save", true, new StringBuilder()));
	}

	/** After a fast search on the lock list, its count from the table takes the search's field and value. */
	@Test
	public void theCountAfterAFastSearchTakesItsFilter() {
		// Two locks are taken so the filter has a row to exclude; without the search the count
		// would be at least 2.
		for (long id : new long[] { 6311L, 6312L }) {
			BillShowParameter bill = new BillShowParameter();
			bill.setFormId(BILL);
			assertTrue(MutexHelper.require(FormFixture.show(bill), BILL, id, "modify", true, new StringBuilder()));
		}
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bos_datalock");
		IFormView list = FormFixture.show(parameter);
		Map<String, Object> fast = new HashMap<>();
		fast.put("FieldName", Collections.singletonList("objectid"));
		fast.put("Value", Collections.singletonList("6311"));
		// The fast search goes in the first list argument, with objectid 6311 as its only value.
		FormFixture.invoke(list, "filtercontainerap", "commonSearch", Collections.singletonList(fast), Collections.emptyList(), "");
		DatalockListPlugin lockList = null;
		// Keeps the last DatalockListPlugin among the page's plugins; if none is found, lockList
		// stays null and the count below throws.
		for (IFormPlugin plugin : FormFixture.current(list).getService(FormViewPluginProxy.class).getPlugIns()) {
			lockList = plugin instanceof DatalockListPlugin ? (DatalockListPlugin) plugin : lockList;
		}
		// The inner data provider is created from the found plugin instance; with the search on
		// 6311 its count is 1.
		assertEquals(1, lockList.new DatalockListDataProviderImpl().getDataCount());
	}
}
