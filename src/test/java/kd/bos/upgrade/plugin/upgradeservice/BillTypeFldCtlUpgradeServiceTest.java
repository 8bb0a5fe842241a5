/*
 * Tests the upgrade step that turns bill type rows into layout scheme rows and their assignments.
 * Each test empties the three base tables, seeds form design (and in the first test, app) rows in
 * the meta database, calls afterExecuteSqlWithResult and reads the base tables back. The first
 * test also runs the step a second time to show it adds nothing, then renames the scheme table
 * away to force a failure and renames it back in finally, so later tests find the table again.
 */
package kd.bos.upgrade.plugin.upgradeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.UpgradeResult;

public class BillTypeFldCtlUpgradeServiceTest {

	private static int count(String table) {
		// Counts rows of a fixed table name on the base route; gives 0 when the query yields no
		// row.
		return DB.query(DBRoute.base, "select count(*) from " + table, rs -> rs.next() ? rs.getInt(1) : 0);
	}

	@Test
	public void movesBillTypesIntoLayoutSchemesOnceAndFailsWithoutTables() {
		BillTypeFldCtlUpgradeService service = new BillTypeFldCtlUpgradeService();
		// Empties the target tables so counts start from zero whatever an earlier test left there.
		for (String table : new String[] { "T_BAS_BILLTYPE", "t_cts_layoutschemeassign", "T_CTS_LAYOUTSCHEME" }) {
			DB.execute(DBRoute.base, "delete from " + table);
		}
		DB.execute(DBRoute.meta, "delete from t_meta_formdesign where fid in (?, ?)", new Object[] { "FORM1", "LAY1" });
		DB.execute(DBRoute.meta, "delete from t_meta_bizapp where fid = ?", new Object[] { "APP1" });
		// App APP1 belongs to cloud CLOUD1, and both form design rows point at this app, which is
		// how the assignment is expected to get its cloud id.
		DB.execute(DBRoute.meta, "insert into t_meta_bizapp (fid, fbizcloudid) values (?, ?)", new Object[] { "APP1", "CLOUD1" });
		DB.execute(DBRoute.meta, "insert into t_meta_formdesign (fid, fnumber, fbizappid) values (?, ?, ?), (?, ?, ?)",
				new Object[] { "FORM1", "bill_a", "APP1", "LAY1", "bill_a_lay", "APP1" });
		// Bill type 1 (bt1) uses form bill_a with layout solution LAY1; bill type 2 (bt2) names
		// bill_nometa, which has no form design row, and has no layout solution, so only bt1 is
		// expected to yield rows.
		DB.execute(DBRoute.base, "insert into T_BAS_BILLTYPE (fid, fnumber, fbillformid, fstatus, fenable, fcreatorid, fcreatetime,"
				+ " fmodifierid, fmodifytime, fmasterid, flayoutsolution) values (?, ?, ?, ?, ?, ?, null, null, null, ?, ?),"
				+ " (?, ?, ?, ?, ?, ?, null, null, null, ?, null)",
				new Object[] { 1, "bt1", "bill_a", "C", "1", 7, 1, "LAY1", 2, "bt2", "bill_nometa", "C", "1", 7, 2 });

		UpgradeResult result = service.afterExecuteSqlWithResult("1", "", "base", "x.sql");
		// The step's log is the failure message, so a failed run shows why.
		assertTrue(result.getLog(), result.isSuccess());
		// One assignment and one scheme, both with fid 1: bt2 is skipped, and the scheme's layout
		// number is bill_a_lay, the number of LAY1's design row.
		assertEquals(1, count("t_cts_layoutschemeassign"));
		assertEquals("CLOUD1", DB.query(DBRoute.base, "select fcloudid from t_cts_layoutschemeassign where fid = ?", new Object[] { 1 },
				rs -> rs.next() ? rs.getString(1) : null));
		assertEquals("bill_a_lay", DB.query(DBRoute.base, "select flayoutnumber from T_CTS_LAYOUTSCHEME where fid = ?", new Object[] { 1 },
				rs -> rs.next() ? rs.getString(1) : null));
		assertEquals(1, count("T_CTS_LAYOUTSCHEME"));

		// A second run over the same data must leave both counts at 1, so rows already moved are
		// not inserted again.
		assertTrue(service.afterExecuteSqlWithResult("1", "", "base", "x.sql").isSuccess());
		assertEquals(1, count("t_cts_layoutschemeassign"));
		assertEquals(1, count("T_CTS_LAYOUTSCHEME"));

		// With the scheme table renamed the step cannot write its scheme; the result must be
		// unsuccessful with el set to "error". The finally restores the name even if an assertion
		// fails.
		DB.execute(DBRoute.base, "alter table T_CTS_LAYOUTSCHEME rename to T_CTS_LAYOUTSCHEME_OFF");
		try {
			UpgradeResult failed = service.afterExecuteSqlWithResult("1", "", "base", "x.sql");
			assertFalse(failed.isSuccess());
			assertEquals("error", failed.getEl());
		} finally {
			DB.execute(DBRoute.base, "alter table T_CTS_LAYOUTSCHEME_OFF rename to T_CTS_LAYOUTSCHEME");
		}
	}

	@Test
	public void aBillTypeWithoutLayoutSolutionTakesItsFormAsLayout() {
		for (String table : new String[] { "T_BAS_BILLTYPE", "t_cts_layoutschemeassign", "T_CTS_LAYOUTSCHEME" }) {
			DB.execute(DBRoute.base, "delete from " + table);
		}
		DB.execute(DBRoute.meta, "delete from t_meta_formdesign where fid = ?", new Object[] { "bill_b" });
		// Form design bill_b has no app, and its fid equals its number.
		DB.execute(DBRoute.meta, "insert into t_meta_formdesign (fid, fnumber) values (?, ?)", new Object[] { "bill_b", "bill_b" });
		DB.execute(DBRoute.base, "insert into T_BAS_BILLTYPE (fid, fnumber, fbillformid, fstatus, fenable, fcreatorid, fmasterid,"
				+ " flayoutsolution) values (?, ?, ?, ?, ?, ?, ?, null)", new Object[] { 3, "bt3", "bill_b", "C", "1", 7, 3 });

		assertTrue(new BillTypeFldCtlUpgradeService().afterExecuteSqlWithResult("1", "", "base", "x.sql").isSuccess());
		// With flayoutsolution null the bill's own form is taken as layout, so both flayoutnumber
		// and flayoutnumber_d read bill_b.
		assertEquals("bill_b bill_b", DB.query(DBRoute.base, "select flayoutnumber, flayoutnumber_d from T_CTS_LAYOUTSCHEME where fid = ?",
				new Object[] { 3 }, rs -> rs.next() ? rs.getString(1) + " " + rs.getString(2) : null));
	}
}
