/*
 * Seeds two source bills in status A with one row each, runs the auto-push sample, and checks
 * through the target link table that both source bills now have a target bill in status B.
 */
package kd.bos.plugin.sample.bill.billconvert.bizcase;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * The sample pushes the two source bills it names by the shipped rule, then saves and submits the
 * new target bills.
 */
public class AutoPushSampleTest {

	@Test
	public void theTargetBillsOfTheTwoSourceBillsAreSavedAndSubmitted() {
		// User 1 is set on the request context before any bill is written or pushed.
		RequestContext.getOrCreate().setUserId("1");
		// MERGE keyed on fid lets the test run again on the same database without duplicate-key
		// failures.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno, fbillstatus, famount) KEY (fid)"
				+ " VALUES (?, ?, ?, ?), (?, ?, ?, ?)", new Object[] { 10001, "D-1", "A", 1, 10002, "D-2", "A", 1 });
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1_e (fentryid, fid, fseq, fqty) KEY (fentryid)"
				+ " VALUES (?, ?, ?, ?), (?, ?, ?, ?)", new Object[] { 100011, 10001, 1, 2, 100021, 10002, 1, 3 });

		new AutoPushSample().autoPushAndSubmit();

		// Counts target rows whose link row points at either source id and whose head is in status
		// B; one row per source bill gives 2.
		assertEquals(Integer.valueOf(2), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_demo_bill2 t JOIN t_demo_bill2_e e"
				+ " ON e.fid = t.fid JOIN t_demo_bill2_lk l ON l.fentryid = e.fentryid WHERE l.fsbillid IN (?, ?) AND t.fbillstatus = ?",
				new Object[] { 10001, 10002, "B" }, rs -> rs.next() ? rs.getInt(1) : 0));
	}
}
