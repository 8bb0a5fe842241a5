/*
 * Registers default control strategies for two base data, one naming NoDuplicates as its plug-in
 * and one with none, and checks that getBaseDataCtrlPlugin creates the named class or returns
 * null. The rows are removed in finally, whatever the assertions do.
 */
package kd.bos.servicehelper.basedata;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class BaseDataCtrlPluginTest {

	/** A control plug-in of a base data, as its default control strategy names it. */
	public static class NoDuplicates implements IBaseDataCtrlPlugin {
		/**
		 * Adds no org filter.
		 */
		public QFilter getExtendOrgQFilter() {
			return null;
		}

		/**
		 * Always reports no duplicate.
		 */
		public Boolean chectDuplicate(String entityNumber, Long pkID, List<Long> checkFieldPKID) {
			return Boolean.FALSE;
		}
	}

	@Test
	public void theStrategysPluginIsMadeAndAStrategyWithoutOneHasNone() {
		RequestContext.getOrCreate().setAccountId("ctrlplugin_acct");
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_DEFAULTCTRLSTRATEGY (FID, FBASEDATAID, FCTRLSTRATEGY, FPLUGIN) VALUES"
				+ " (?, ?, ?, ?), (?, ?, ?, NULL)",
				new Object[] { 7731, "bd_material", "5", NoDuplicates.class.getName(), 7732, "bd_currency", "5" });
		try {
			assertTrue(BaseDataServiceHelper.getBaseDataCtrlPlugin("bd_material") instanceof NoDuplicates);
			assertNull(BaseDataServiceHelper.getBaseDataCtrlPlugin("bd_currency"));
		} finally {
			// Deleting in finally keeps the rows from outliving a failed assertion.
			DB.execute(DBRoute.basedata, "DELETE FROM T_BD_DEFAULTCTRLSTRATEGY WHERE FID IN (?, ?)", new Object[] { 7731, 7732 });
		}
	}
}
