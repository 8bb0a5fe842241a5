package kd.bos.metadata.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.metadata.deploy.gray.GrayMetaTableCreator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The shipped write-back rule between the sample bills is disabled and enabled through the rule list's operations,
 * whose plug-in keeps the rule's status row; the rule read whole shows that status, and saved whole keeps it.
 */
public class WriteBackRuleOpPlugTest {

	private static String status(String id) {
		return DB.query(DBRoute.meta, "SELECT FCUSTSTATUS FROM T_BOTP_WRITEBACKRULE_S WHERE FID = ?", new Object[] { id },
				rs -> rs.next() ? rs.getString(1) : null);
	}

	private static OperationResult run(String operation, String id) {
		return OperationServiceHelper.executeOperate(operation, "botp_writebackrule", new Object[] { id },
				OperateOption.create());
	}

	@Test
	public void disableThenEnableKeepsTheRulesStatusRow() {
		RequestContext.getOrCreate().setUserId("1");
		OperationResult disabled = run("disable", "demo_writeback");
		assertTrue(String.valueOf(disabled.getAllErrorOrValidateInfo()), disabled.isSuccess());
		assertEquals("2", status("demo_writeback"));
		DynamicObject rule = BusinessDataServiceHelper.loadSingle("demo_writeback", "botp_writebackrule");
		assertEquals("2", rule.getString("custstatus"));
		SaveServiceHelper.save(new DynamicObject[] { rule });
		assertEquals("2", status("demo_writeback"));

		OperationResult enabled = run("enable", "demo_writeback");
		assertTrue(String.valueOf(enabled.getAllErrorOrValidateInfo()), enabled.isSuccess());
		assertEquals("1", status("demo_writeback"));

		// a rule whose bill is gone is not enabled
		DB.execute(DBRoute.meta, "MERGE INTO T_BOTP_WRITEBACKRULE (FID, FTYPE, FSOURCEENTITYNUMBER, FTARGETENTITYNUMBER) KEY (FID)"
				+ " VALUES (?, ?, ?, ?)", new Object[] { "wbop_gone", "1", "demo_bill1", "wbop_nobill" });
		assertTrue(run("enable", "wbop_gone").getAllErrorOrValidateInfo().get(0).getMessage().contains("wbop_nobill"));
		assertEquals(null, status("wbop_gone"));
	}

	/** In a gray app group, a rule that a rule of the group's own table extends is not deleted. */
	@Test
	public void aRuleExtendedInTheGrayGroupIsNotDeleted() {
		RequestContext.getOrCreate().setUserId("1");
		new GrayMetaTableCreator("wbgray").createTable();
		DB.execute(DBRoute.meta, "MERGE INTO T_BOTP_WRITEBACKRULE (FID, FTYPE, FSOURCEENTITYNUMBER, FTARGETENTITYNUMBER) KEY (FID)"
				+ " VALUES (?, ?, ?, ?)", new Object[] { "wbop_master", "1", "demo_bill1", "demo_bill2" });
		DB.execute(DBRoute.meta, "MERGE INTO T_BOTP_WRITEBACKRULE_wbgray (FID, FTYPE, FMASTERID) KEY (FID) VALUES (?, ?, ?)",
				new Object[] { "wbop_ext", "2", "wbop_master" });
		System.setProperty("appgroup", "wbgray");
		try {
			assertTrue(run("delete", "wbop_master").getAllErrorOrValidateInfo().get(0).getMessage().contains("已被扩展"));
		} finally {
			System.clearProperty("appgroup");
		}
		assertEquals(1, (int) DB.query(DBRoute.meta, "SELECT count(*) FROM T_BOTP_WRITEBACKRULE WHERE FID = ?",
				new Object[] { "wbop_master" }, rs -> rs.next() ? rs.getInt(1) : -1));
	}
}
