package kd.bos.servicehelper.botp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.botp.BusinessFlowDataServiceTest;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BFTrackerServiceHelperTest {

	/** Targets of targets are found too, down the whole chain. */
	@Test
	public void targetBillsAreFollowedDownTheChain() {
		String[] entities = { "bfh_a", "bfh_b", "bfh_c" };
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS T_BOTP_BillTracker (FSTableId BIGINT, FSBillId BIGINT,"
				+ " FTTableId BIGINT, FTBillId BIGINT)");
		for (int i = 0; i < entities.length; i++) {
			BusinessFlowDataServiceTest.table(entities[i], 911L + i);
			DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_" + entities[i] + " (fid BIGINT)");
			DB.execute(DBRoute.basedata, "INSERT INTO t_" + entities[i] + " VALUES (?)", new Object[] { 1L + i });
		}
		DB.execute(DBRoute.basedata, "INSERT INTO T_BOTP_BillTracker (FSTableId, FSBillId, FTTableId, FTBillId)"
				+ " VALUES (911, 1, 912, 2), (912, 2, 913, 3)");

		assertEquals("{bfh_b=[2], bfh_c=[3]}", BFTrackerServiceHelper.findTargetBills("bfh_a", new Long[] { 1L }).toString());
	}
}
