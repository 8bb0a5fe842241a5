/*
 * Checks that submitting a demo_bill1 fires its business rule, which pushes and saves exactly one
 * demo_bill2 carrying the source bill's number.
 */
package kd.bos.service.operation.bizrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class AutoPushOpActionTest {

	/** The business rule of the sample source bill's submit pushes and saves a target bill from it. */
	@Test
	public void submittingTheSourceBillPushesATargetBill() {
		RequestContext.getOrCreate().setUserId("1");
		// MERGE with KEY acts as an upsert, so a rerun with the same ids replaces the header row
		// instead of failing on a duplicate key.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno, fbillstatus, famount) KEY (fid) VALUES (?, ?, ?, ?)",
				new Object[] { 8001, "AP-1", "A", 1 });
		// One entry row with quantity 2 under bill 8001, so the push has an entry line to carry
		// over.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1_e (fentryid, fid, fseq, fqty) KEY (fentryid) VALUES (?, ?, ?, ?)",
				new Object[] { 80011, 8001, 1, 2 });

		// Submits by primary key; the service loads the bill itself rather than taking an object.
		OperationResult submitted = OperationServiceHelper.executeOperate("submit", "demo_bill1", new Object[] { 8001L },
				OperateOption.create());

		// The validation info is the assertion message, so a failed submit shows why.
		assertTrue(String.valueOf(submitted.getAllErrorOrValidateInfo()), submitted.isSuccess());
		// Counts the pushed bills by source bill number; a second push from the same submit would
		// make the count 2.
		assertEquals(Integer.valueOf(1), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_demo_bill2 WHERE fsrcbillno = ?",
				new Object[] { "AP-1" },
				rs -> rs.next() ? rs.getInt(1) : 0));
	}
}
