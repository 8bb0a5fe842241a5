package kd.bos.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

/** The bills linked to a sample bill, up and down the chain of the bill tracker and the target's link rows. */
public class BusinessFlowDataServiceTest {

	/** The id of a table of a sample bill, given once the bill's metadata is built. */
	private static long table(String entityNumber, String entityKey) {
		EntityMetadataCache.getDataEntityType(entityNumber);
		return EntityMetadataCache.loadTableDefine(entityNumber, entityKey).getTableId();
	}

	@Test
	public void linkedBillsAreFoundThroughTheTrackerAndMissingOnesDropped() {
		RequestContext.getOrCreate().setUserId("1");
		long src = table("demo_bill1", "demo_bill1");
		long tgt = table("demo_bill2", "demo_bill2");
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 51101, "BF-1" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill2 (fid, fbillno) KEY (fid) VALUES (?, ?), (?, ?)",
				new Object[] { 51102, "BF-2", 51103, "BF-3" });
		// 51101 and 51104 (since deleted) were pushed to 51102, and 51102 on to 51103; bill 51102 of the source's table
		// has the same id as the target; the target's link rows point at 51101 alone
		DB.execute(DBRoute.basedata, "INSERT INTO T_BOTP_BillTracker (FSTableId, FSBillId, FTTableId, FTBillId) VALUES"
				+ " (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { src, 51101, tgt, 51102, src, 51104, tgt, 51102, src, 51105, src, 51102, tgt, 51102, tgt, 51103 });
		DB.execute(DBRoute.basedata, "INSERT INTO t_demo_bill2_tc (fid, ftbillid, fttableid, ftid, fsbillid, fstableid, fsid)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { 511, 51102, table("demo_bill2", "entryentity"), 511021, 51101, table("demo_bill1", "entryentity"), 511011 });

		assertEquals("{demo_bill2=[51102], demo_bill1=[51101]}",
				BFTrackerServiceHelper.findSourceBills("demo_bill2", new Long[] { 51103L }).toString());
		assertEquals("{demo_bill2=[51102, 51103]}",
				BFTrackerServiceHelper.findTargetBills("demo_bill1", new Long[] { 51101L }).toString());
		BusinessFlowDataService service = new BusinessFlowDataService();
		assertTrue(service.isPush("demo_bill1", 51101L));
		assertFalse(service.isPush("demo_bill1", 51104L));
		assertFalse(service.isPush("demo_bill1", 51106L));
	}
}
