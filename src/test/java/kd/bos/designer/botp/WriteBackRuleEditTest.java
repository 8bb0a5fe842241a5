/*
 * Checks the write-back rule designer end to end. An empty rule is refused with a prompt for the
 * source bill. A rule between the two sample bills is then filled in and saved, and its id is
 * looked up in the rule table. Sample bills are pushed, saved and audited through auditPushedBill.
 * The source row's joined quantity shows the rule firing while enabled and not after the disable
 * operation.
 */
package kd.bos.designer.botp;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Toolbar;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class WriteBackRuleEditTest {

	@Test
	public void aNewWriteBackRuleSavedEnabledWritesBackOnTheNextAuditAndNotOnceDisabled() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("wb");
		ListOperationTest.returned.clear();
		IFormView view = FormFixture.dialog("bos_list", WriteBackRuleEdit.FormId_WriteBackRuleEdit, params());
		Toolbar bar = view.getControl("bar_main");

		// Saved before any field is set, so the check that fails first is the missing source bill.
		bar.itemClick(params("itemKey", "btnsave"));
		String actions = view.getActionResult().toString();
		assertEquals(actions, true, actions.contains("请设置源单"));

		// a second rule between the sample bills: the target's quantity times ten, added on audit
		view.getModel().setValue("name", "wb rule");
		view.getModel().setValue("sourceentity", "demo_bill1");
		view.getModel().setValue("targetentity", "demo_bill2");
		view.getModel().setValue("op", "Audit");
		view.getModel().createNewEntryRow("formulas");
		// On each audit this row adds qty * 10 of the target into the source row's joinqty; for
		// quantity 2 that is 20.
		view.getModel().setValue("formula", "{\"expression\":\"qty * 10\"}", 0);
		view.getModel().setValue("sourcecommitfield", "joinqty", 0);
		view.getModel().setValue("writetype", "Add", 0);
		view.getModel().setValue("enable", true);
		bar.itemClick(params("itemKey", "btnsave"));
		// A successful save hands back true at index 1 of ListOperationTest.returned.
		assertEquals(view.getActionResult().toString(), Boolean.TRUE, ListOperationTest.returned.get(1));
		// Finds the new rule as the demo_bill1 write-back rule, other than the shipped
		// demo_writeback, whose number equals its id.
		String ruleId = DB.query(DBRoute.meta, "SELECT FID FROM T_BOTP_WRITEBACKRULE WHERE FNUMBER = FID AND FID <> ?"
				+ " AND FSOURCEENTITYNUMBER = ?", new Object[] { "demo_writeback", "demo_bill1" }, rs -> rs.next() ? rs.getString(1) : null);

		try {
			// the shipped rule adds 2, the saved one 20; disabled from the rule list, the saved rule writes back no more
			assertEquals(0, new BigDecimal(22).compareTo(auditPushedBill(16311L)));
			OperationServiceHelper.executeOperate("disable", "botp_writebackrule", new Object[] { ruleId }, OperateOption.create());
			assertEquals(0, new BigDecimal(2).compareTo(auditPushedBill(16312L)));
		} finally {
			// Runs even when an assertion above fails, keyed by the id looked up after the save.
			DB.execute(DBRoute.meta, "DELETE FROM T_BOTP_WRITEBACKRULEVER WHERE FID = ?", new Object[] { ruleId });
		}
	}

	/** A source bill of quantity 2 pushed, its target saved and audited: the source's joined quantity then. */
	private static BigDecimal auditPushedBill(long id) {
		// MERGE with KEY upserts, so a rerun with the same id resets the bill instead of failing
		// on a duplicate.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno, fbillstatus, famount) KEY (fid) VALUES (?, ?, ?, ?)",
				new Object[] { id, "WB-" + id, "A", 5 });
		// The entry id is derived as id * 10 + 1, e.g. 16311 gives 163111, and joinqty starts at 0
		// so the read-back holds only this run's write-back.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1_e (fentryid, fid, fseq, fqty, fjoinqty) KEY (fentryid) VALUES (?, ?, ?, ?, ?)",
				new Object[] { id * 10 + 1, id, 1, 2, 0 });
		List<DynamicObject> bills = ConvertServiceHelper.push(new PushArgs("demo_bill1", "demo_bill2",
				Collections.singletonList(new ListSelectedRow(id)))).loadTargetDataObjects((objs, type) -> {
				}, EntityMetadataCache.getDataEntityType("demo_bill2"));
		// Only the ids that saved successfully are audited, and it is this audit that triggers the
		// write-back.
		Object[] ids = SaveServiceHelper.saveOperate("demo_bill2", bills.toArray(new DynamicObject[0]), OperateOption.create())
				.getSuccessPkIds().toArray();
		OperationServiceHelper.executeOperate("audit", "demo_bill2", ids, OperateOption.create());
		// Read straight from the source entry row, the value is the sum of what each enabled rule
		// wrote back.
		return DB.query(DBRoute.basedata, "SELECT fjoinqty FROM t_demo_bill1_e WHERE fentryid = ?", new Object[] { id * 10 + 1 },
				rs -> rs.next() ? rs.getBigDecimal(1) : null);
	}
}
