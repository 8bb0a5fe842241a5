package kd.bos.basedata.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;

public class BillTypeQueryHelperTest {

	@Test
	public void onlyAnEnabledAuditedBillTypeCountsAndTheDefaultIsFound() {
		MainEntityType type = new MainEntityType("bos_billtype");
		type.setAlias("t_btq_billtype");
		type.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		type.registerProperty("billformid", String.class, null, false).setAlias("fbillformid");
		type.registerProperty("enable", String.class, null, false).setAlias("fenable");
		type.registerProperty("status", String.class, null, false).setAlias("fstatus");
		type.registerProperty("isdefault", Boolean.class, false, false).setAlias("fisdefault");
		EntityTypeFixture.register(type);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_btq_billtype (fid BIGINT, fbillformid VARCHAR(50),"
				+ " fenable CHAR(1), fstatus CHAR(1), fisdefault CHAR(1))");
		DB.execute(DBRoute.basedata, "DELETE FROM t_btq_billtype");
		DB.execute(DBRoute.basedata, "INSERT INTO t_btq_billtype VALUES (11, 'btq_bill', '1', 'C', '0'),"
				+ " (12, 'btq_bill', '1', 'C', '1'), (13, 'btq_bill', '0', 'C', '1'), (14, 'other', '1', 'A', '0')");

		assertArrayEquals(new Long[] { 11L, 12L, 13L }, BillTypeQueryHelper.queryAllBillTypeID("btq_bill"));
		assertTrue(BillTypeQueryHelper.isBillTypeEnable(11L));
		assertFalse(BillTypeQueryHelper.isBillTypeEnable(13L));
		assertFalse(BillTypeQueryHelper.isBillTypeEnable(14L));
		assertEquals(Long.valueOf(12L), BillTypeQueryHelper.queryDefaultBillTypeId("btq_bill"));
	}
}
