/*
 * Seeds four bill types and checks the helper. All three of bos_controlsample are listed in id
 * order whatever their state. Only 7311 counts as enabled, since 7313 is disabled and 7314 has
 * status A. The default is 7312, even though the disabled 7313 is also flagged as default.
 */
package kd.bos.basedata.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BillTypeQueryHelperTest {

	/** The bill types of the controls' sample bill. */
	@Test
	public void onlyAnEnabledAuditedBillTypeCountsAndTheDefaultIsFound() {
		RequestContext.getOrCreate().setUserId("1");
		// Clears leftovers first, because the closing delete is skipped when an assert fails.
		DB.execute(DBRoute.basedata, "DELETE FROM t_bas_billtype WHERE fid BETWEEN ? AND ?", new Object[] { 7311, 7314 });
		DB.execute(DBRoute.basedata, "INSERT INTO t_bas_billtype (fid, fbillformid, fenable, fstatus, fisdefault) VALUES"
				+ " (?, ?, ?, ?, ?), (?, ?, ?, ?, ?), (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
				new Object[] { 7311, "bos_controlsample", "1", "C", "0", 7312, "bos_controlsample", "1", "C", "1", 7313,
				"bos_controlsample", "0", "C", "1", 7314, "demo_bill1", "1", "A", "0" });

		// 7314 belongs to another form, so it is not listed.
		assertArrayEquals(new Long[] { 7311L, 7312L, 7313L }, BillTypeQueryHelper.queryAllBillTypeID("bos_controlsample"));
		assertTrue(BillTypeQueryHelper.isBillTypeEnable(7311L));
		assertFalse(BillTypeQueryHelper.isBillTypeEnable(7313L));
		assertFalse(BillTypeQueryHelper.isBillTypeEnable(7314L));
		// 7313 also has fisdefault 1 but is disabled, so 7312 is the one returned.
		assertEquals(Long.valueOf(7312L), BillTypeQueryHelper.queryDefaultBillTypeId("bos_controlsample"));
		DB.execute(DBRoute.basedata, "DELETE FROM t_bas_billtype WHERE fid BETWEEN ? AND ?", new Object[] { 7311, 7314 });
	}
}
