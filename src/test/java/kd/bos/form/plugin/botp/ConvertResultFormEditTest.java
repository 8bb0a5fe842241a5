package kd.bos.form.plugin.botp;

import static kd.bos.form.FormFixture.keyed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.IFormController;
import kd.bos.service.botp.ConvertServiceImplTest;
import kd.bos.service.operation.OperationServiceImplTest;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * The result of a push lists the new bills, shows them one by one, and saves them all.
 */
public class ConvertResultFormEditTest {

	@Test
	public void theNewBillsOfAPushAreListedAndSaved() {
		ConvertServiceImplTest.rule();
		EntityTypeFixture.register(OperationServiceImplTest.signScheme());
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_op_signscheme (fid BIGINT PRIMARY KEY, fformnumber VARCHAR(30))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_rc_tgt (fid BIGINT PRIMARY KEY, fbillno VARCHAR(30))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_rc_tgt_e (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fqty DECIMAL(19,6))");
		DB.execute(DBRoute.basedata, "MERGE INTO t_rc_src KEY (fid) VALUES (3, 'R-3', 'A')");
		DB.execute(DBRoute.basedata, "MERGE INTO t_rc_src_e KEY (fentryid) VALUES (31, 3, 1, 4)");
		FormFixture.operations("rc_tgt", "save");
		FormFixture.page("rc_src", "rc_src", () -> new Control[0]);
		FormFixture.page("rc_tgt", "rc_tgt", () -> new Control[0]);
		FormFixture.page("rc_list", "rc_src", () -> new Control[] { keyed(new BillList(), "billlistap") });
		FormFixture.form("botp_convertresult", new String[] { "billlist.billno", "billlist.pkvalue", "billlist.savestatus",
				"billlist.pageid" }, () -> {
					EntryGrid grid = keyed(new EntryGrid(), "billlist");
					grid.setEntryKey("billlist");
					return new Control[] { grid, keyed(new Toolbar(), "tbmain"), keyed(new Label(), "lblsavestatus"),
							keyed(new Label(), "lblbillcount") };
				}, ConvertResultFormEdit.class.getName());
		ListShowParameter listParameter = new ListShowParameter();
		listParameter.setFormId("rc_list");
		listParameter.setBillFormId("rc_src");
		IFormView list = FormFixture.show(listParameter);
		// the push keeps its result in the list's page, as the push operation does
		ConvertOperationResult result = ConvertServiceHelper.push(new PushArgs("rc_src", "rc_tgt",
				Arrays.asList(new ListSelectedRow(1L), new ListSelectedRow(3L))));
		list.getPageCache().put("ConvertOperationResult", SerializationUtils.toJsonString(result));
		SessionManager.getCurrent().commitCache();
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("botp_convertresult");
		parameter.setParentPageId(list.getPageId());
		parameter.setCustomParam("targetentitynumber", "rc_tgt");
		IFormView page = FormFixture.show(parameter);
		assertEquals(2, page.getModel().getEntryRowCount("billlist"));
		// the client loads the first new bill into the page
		IFormView bill = SessionManager.getCurrent().getView(FormFixture.current(page).getPageCache().get("childpageid"));
		bill.getService(IFormController.class).loadData();
		SessionManager.getCurrent().commitCache();

		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "tbsaveall");
		String actions = FormFixture.invoke(page, "tbmain", "itemClick", item);

		assertEquals(Integer.valueOf(2), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_rc_tgt", new Object[0],
				rs -> rs.next() ? rs.getInt(1) : null));
		assertTrue(actions, actions.contains("均已保存"));
	}
}
