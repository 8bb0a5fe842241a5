package kd.bos.form.plugin.aduitlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;

/**
 * A bill's number changed under an audit rule on it is logged in the audit log, whose detail lists the changed
 * field of the bill with its old and new value, under the field's name; the log's list shows it for a selected row.
 */
public class AduitLogDetailPluginTest {

	@Test
	public void theChangedFieldsOfTheBillAreListed() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_aduitrule (fid, fnumber, fbizobj, fmodifyfields, fenable) KEY (fid)"
				+ " VALUES (?, ?, ?, ?, ?)", new Object[] { 3172, "R-AL", "bos_controlsample", ",单据编号(billno),", "1" });
		BillShowParameter bill = new BillShowParameter();
		bill.setFormId("bos_controlsample");
		IFormView page = FormFixture.show(bill);
		Map<String, Object> save = new HashMap<>();
		save.put("itemKey", "bar_save");
		save.put("operationKey", "save");
		FormFixture.enter(page, "", "updateValue", "billno", "AL-1");
		FormFixture.invoke(page, "tbmain", "itemClick", save);
		FormFixture.enter(page, "", "updateValue", "billno", "AL-2");
		FormFixture.invoke(page, "tbmain", "itemClick", save);

		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_aduit_log_detail");
		parameter.setCustomParam("pkId", DB.query(DBRoute.log, "SELECT fid FROM t_bas_aduitlog WHERE fbillno = ?", new Object[] { "AL-2" },
				rs -> rs.next() ? rs.getLong(1) : null));
		IFormView view = FormFixture.show(parameter);

		assertEquals(1, view.getModel().getEntryRowCount("treeentryentity"));
		assertEquals("单据编号：", view.getModel().getValue("before", 0));
		assertEquals("AL-1", view.getModel().getValue("bv", 0));
		assertEquals("AL-2", view.getModel().getValue("av", 0));

		// the list's 查看详情 without a row selected asks for one
		ListShowParameter logs = new ListShowParameter();
		logs.setBillFormId("bos_aduit_log_view");
		Map<String, Object> details = new HashMap<>();
		details.put("itemKey", "tblviewdetails");
		details.put("operationKey", "viewdetails");
		String actions = FormFixture.invoke(FormFixture.show(logs), "toolbarap", "itemClick", details);
		assertTrue(actions, actions.contains("没有选中行"));
	}
}
