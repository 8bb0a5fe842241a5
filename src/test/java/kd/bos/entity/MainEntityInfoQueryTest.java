/*
 * Inserts one t_meta_mainentityinfo row directly, then reads it back through MainEntityInfoQuery
 * both by number and by entity id. It checks that columns map to getters and that "1"/"0" text
 * flags become booleans.
 */
package kd.bos.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class MainEntityInfoQueryTest {

	@Test
	public void readsTheMainEntityInfoOfAnEntity() {
		// Values bind in column order; FNAMEISLOCALE and FWORKFLOW get "1" and FBILLTYPE gets "0",
		// which the flag check below expects as true, true and false.
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_mainentityinfo (FID, FDENTITYID, FMODELTYPE, FBIZAPPID, FTABLENAME,"
				+ " FPKFIELDNAME, FPKFIELDTYPE, FNUMBERFIELDKEY, FNAMEFIELDKEY, FNAMEISLOCALE, FMAINORGFIELDKEY, FCODENUMBER, FBILLTYPE,"
				+ " FWORKFLOW, FBOTP, FVOUCHER, FISTEMPLATE, FNoSearchEnabled) VALUES (?, ?, ?, ?,"
				+ " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "mei_bill", "D1", "BillFormModel", "app", "t_mei_bill", "fid", 1, "billno", "name", "1", "org", "1", "0",
				"1", "0", "0", "0", "0" });

		MainEntityInfo info = new MainEntityInfoQuery().getMainEntityInfoByNumber("mei_bill");
		assertEquals("D1", info.getEntityId());
		assertEquals("t_mei_bill", info.getTableName());
		assertEquals(1, info.getPKFieldType());
		assertTrue(info.isNameIsLocale() && info.isWorkFlow() && !info.isBillType());
		// The entity id D1 leads back to the same row, whose id is mei_bill.
		assertEquals("mei_bill", new MainEntityInfoQuery().getMainEntityInfoByEntityId("D1").getId());
		// A number with no row yields null rather than an exception.
		assertNull(new MainEntityInfoQuery().getMainEntityInfoByNumber("missing"));
	}
}
