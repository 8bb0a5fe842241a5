package kd.bos.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;

public class BusinessFlowDataServiceTest {

	@Test
	public void sourceBillsAreFoundThroughTheTrackerAndMissingOnesDropped() {
		table("bfd_src", 901L);
		table("bfd_tgt", 902L);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_bfd_src (fid BIGINT)");
		DB.execute(DBRoute.basedata, "INSERT INTO t_bfd_src VALUES (1)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS T_BOTP_BillTracker (FSTableId BIGINT, FSBillId BIGINT,"
				+ " FTTableId BIGINT, FTBillId BIGINT)");
		// bill 9 of the source was deleted; bill 2 of another table has the same id
		DB.execute(DBRoute.basedata, "INSERT INTO T_BOTP_BillTracker (FSTableId, FSBillId, FTTableId, FTBillId) VALUES (901, 1, 902, 2), (901, 9, 902, 2), (901, 5, 903, 2)");

		Map<String, HashSet<Long>> sources = new BusinessFlowDataService().findSourceBills("bfd_tgt", new Long[] { 2L });
		assertEquals(Collections.singletonMap("bfd_src", new HashSet<>(Collections.singleton(1L))), sources);
	}

	@Test
	public void aBillIsPushedOnlyWhenATargetsLinkRowsPointBackAtIt() {
		table("bfd_psrc", 911L);
		table("bfd_ptgt", 912L);
		EntityTypeFixture.registerTrackerTable("bfd_ptgt", "t_bfd_ptgt_tc");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS T_BOTP_BillTracker (FSTableId BIGINT, FSBillId BIGINT,"
				+ " FTTableId BIGINT, FTBillId BIGINT)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_bfd_ptgt_tc (FSBillId BIGINT, FSTableId BIGINT, FSId BIGINT,"
				+ " FTBillId BIGINT, FTTableId BIGINT, FTId BIGINT)");
		// bills 31 and 34 were pushed to bill 32, whose link rows now point at bill 31 alone
		DB.execute(DBRoute.basedata, "INSERT INTO T_BOTP_BillTracker (FSTableId, FSBillId, FTTableId, FTBillId) VALUES (911, 31, 912, 32), (911, 34, 912, 32)");
		DB.execute(DBRoute.basedata, "INSERT INTO t_bfd_ptgt_tc VALUES (31, 911, 31, 32, 912, 320)");

		BusinessFlowDataService service = new BusinessFlowDataService();
		assertTrue(service.isPush("bfd_psrc", 31L));
		assertFalse(service.isPush("bfd_psrc", 34L));
		assertFalse(service.isPush("bfd_psrc", 33L));
	}

	public static void table(String entityNumber, long tableId) {
		MainEntityType type = new MainEntityType(entityNumber);
		type.setAlias("t_" + entityNumber);
		type.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		EntityTypeFixture.register(type);
		EntityTypeFixture.registerMainTable(entityNumber, tableId);
	}
}
