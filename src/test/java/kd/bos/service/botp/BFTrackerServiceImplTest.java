/*
 * Checks that submitting a target bill through BFTrackerService records where its rows came from.
 * The test merges source bill 51201 with two rows, target bill 51202 with one row, and a link row
 * tying target row 512021 to source row 512012. It then loads and submits the target. The record
 * appears asynchronously, so the test polls until the source form shows up before reading the
 * tracker table.
 */
package kd.bos.service.botp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

public class BFTrackerServiceImplTest {

	/** A target sample bill whose row links to row 2 of source bill TR-1 is submitted: the tracker records the link. */
	@Test
	public void submittedTargetIsTrackedToItsSourceBill() throws InterruptedException {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 51201, "TR-1" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1_e (fentryid, fid, fseq, fqty) KEY (fentryid)"
				+ " VALUES (?, ?, ?, ?), (?, ?, ?, ?)", new Object[] { 512011, 51201, 1, 2, 512012, 51201, 2, 3 });
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill2 (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 51202, "TR-T" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill2_e (fentryid, fid, fseq, fqty) KEY (fentryid) VALUES (?, ?, ?, ?)",
				new Object[] { 512021, 51202, 1, 1 });
		// fstableid is the table id of demo_bill1's entry, so the link names that table, bill
		// 51201 and its second row 512012.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill2_lk (flinkid, fentryid, fstableid, fsbillid, fsid) KEY (flinkid)"
				+ " VALUES (?, ?, ?, ?, ?)",
				new Object[] { 512022, 512021, EntityMetadataCache.loadTableDefine("demo_bill1", "entryentity").getTableId(), 51201,
				512012 });
		DynamicObject bill = BusinessDataServiceHelper.loadSingle(51202L, "demo_bill2");

		ServiceFactory.getService(BFTrackerService.class).submit("demo_bill2", new DynamicObject[] { bill });
		// the bill tracker is kept in a database of its own, written after the transaction by a worker thread
		String sources = "";
		// Polls at most 50 times, 100 ms apart, for about five seconds, and stops as soon as
		// demo_bill1 appears.
		for (int wait = 0; wait < 50 && !sources.contains("demo_bill1"); wait++) {
			Thread.sleep(100);
			sources = BFTrackerServiceHelper.findSourceBills("demo_bill2", new Long[] { 51202L }).toString();
		}
		// One key, the source form, mapped to its one source bill id.
		assertEquals("{demo_bill1=[51201]}", sources);
		// The tracker row must pair target row 512021 with source row 512012, the second source
		// row and not the first.
		assertEquals("[512021 512012]", DB.query(DBRoute.basedata, "SELECT ftid, fsid FROM t_demo_bill2_tc WHERE ftbillid = ?",
				new Object[] { 51202 },
				rs -> rs.next() ? "[" + rs.getLong(1) + " " + rs.getLong(2) + "]" : null));
	}
}
