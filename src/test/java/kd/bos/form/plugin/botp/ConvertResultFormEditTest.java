package kd.bos.form.plugin.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.IFormController;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * The result of a push lists the new bills, shows them one by one, and saves them all.
 */
public class ConvertResultFormEditTest {

	@Test
	public void theNewBillsOfAPushAreListedAndSaved() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 3131, "CR-1", "A", 3132, "CR-2", "A" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill_e (fentryid, fid, fseq, fqty) KEY (fentryid) VALUES"
				+ " (?, ?, ?, ?), (?, ?, ?, ?)", new Object[] { 31311, 3131, 1, 2, 31321, 3132, 1, 4 });
		int before = DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_botp_tgtbill", new Object[0], rs -> rs.next() ? rs.getInt(1) : 0);
		ListShowParameter listParameter = new ListShowParameter();
		listParameter.setBillFormId("botp_srcbill");
		IFormView list = FormFixture.show(listParameter);
		// the push keeps its result in the list's page, as the push operation does
		ConvertOperationResult result = ConvertServiceHelper.push(new PushArgs("botp_srcbill", "botp_tgtbill",
				Arrays.asList(new ListSelectedRow(3131L), new ListSelectedRow(3132L))));
		list.getPageCache().put("ConvertOperationResult", SerializationUtils.toJsonString(result));
		SessionManager.getCurrent().commitCache();
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("botp_convertresult");
		parameter.setParentPageId(list.getPageId());
		parameter.setCustomParam("targetentitynumber", "botp_tgtbill");
		IFormView page = FormFixture.show(parameter);
		assertEquals(2, page.getModel().getEntryRowCount("billlist"));
		// the client loads the first new bill into the page
		IFormView bill = SessionManager.getCurrent().getView(FormFixture.current(page).getPageCache().get("childpageid"));
		bill.getService(IFormController.class).loadData();
		SessionManager.getCurrent().commitCache();

		// another row of the list shows its bill in the same page
		String shown = FormFixture.invoke(page, "billlist", "entryRowClick", 1);
		assertTrue(shown, shown.contains("CR-2"));

		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "tbsaveall");
		String actions = FormFixture.invoke(page, "tbmain", "itemClick", item);

		assertEquals(Integer.valueOf(before + 2), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_botp_tgtbill", new Object[0],
				rs -> rs.next() ? rs.getInt(1) : null));
		assertTrue(actions, actions.contains("均已保存"));
		// the sample rule carries the sources' numbers and their rows' quantities, and links each row to its source row
		assertEquals(Integer.valueOf(6), DB.query(DBRoute.basedata, "SELECT SUM(e.fqty) FROM t_botp_tgtbill h JOIN t_botp_tgtbill_e e"
				+ " ON e.fid = h.fid WHERE h.fbillno IN (?, ?)", new Object[] { "CR-1", "CR-2" }, rs -> rs.next() ? rs.getInt(1) : null));
		assertEquals(Long.valueOf(31311 + 31321), DB.query(DBRoute.basedata, "SELECT SUM(l.fsid) FROM t_botp_tgtbill h JOIN t_botp_tgtbill_e e"
				+ " ON e.fid = h.fid JOIN t_botp_tgtbill_lk l ON l.fentryid = e.fentryid WHERE h.fbillno IN (?, ?)",
				new Object[] { "CR-1", "CR-2" }, rs -> rs.next() ? rs.getLong(1) : null));
	}
}
