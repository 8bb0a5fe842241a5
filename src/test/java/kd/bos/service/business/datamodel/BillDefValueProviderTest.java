/*
 * Checks that a bill pushed from demo_bill1 to demo_bill2 under rule demo_convert_nolink takes
 * field defaults from a layout scheme assigned to demo_bill2. The test writes source bill LD-1 and
 * a scheme for demo_bill2 whose content field defaults to "from layout". It then assigns the
 * scheme, pushes, and reads the target's content. Only the assignment is removed afterward; the
 * scheme and its field stay, merged in again on the next run.
 */
package kd.bos.service.business.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public class BillDefValueProviderTest {

	/** A bill pushed into a form that has a layout scheme assigned takes the defaults of the scheme's fields. */
	@Test
	public void aPushedBillTakesTheDefaultsOfItsLayout() {
		// a push of its own request: the blank bills a request keeps are made anew
		RequestContext.copyAndSet(RequestContext.getOrCreate()).setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 18001, "LD-1", "A" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1_e (fentryid, fid, fseq, fqty) KEY (fentryid) VALUES (?, ?, ?, ?)",
				new Object[] { 180011, 18001, 1, 1 });
		// The scheme tables live on DBRoute.base, while the sample bills live on basedata.
		DB.execute(DBRoute.base, "MERGE INTO T_CTS_LAYOUTSCHEME (fid, fnumber, fformnumber) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 18100, "LD", "demo_bill2" });
		DB.execute(DBRoute.base, "MERGE INTO T_CTS_LAYOUTSCHEMEFIELD (fentryid, fid, fseq, ffieldkey, fdefaultvalue) KEY (fentryid)"
				+ " VALUES (?, ?, ?, ?, ?)", new Object[] { 18101, 18100, 1, "content", "from layout" });
		// A plain INSERT, unlike the MERGEs above, so the finally block removes this row before
		// the test can run again.
		DB.execute(DBRoute.base, "INSERT INTO t_cts_layoutschemeassign (fid, flayoutschemeid) VALUES (?, ?)", new Object[] { 18200, 18100 });
		try {
			PushArgs args = new PushArgs("demo_bill1", "demo_bill2", Collections.singletonList(new ListSelectedRow(18001L)));
			args.setRuleId("demo_convert_nolink");
			ConvertOperationResult result = ConvertServiceHelper.push(args);
			assertTrue(result.getMessage(), result.isSuccess());
			// The empty loader skips reference loading, and content is a plain field read without
			// it.
			List<DynamicObject> bills = result.loadTargetDataObjects((objs, type) -> {
			}, EntityMetadataCache.getDataEntityType("demo_bill2"));
			assertEquals("from layout", bills.get(0).getString("content"));
		} finally {
			DB.execute(DBRoute.base, "DELETE FROM t_cts_layoutschemeassign WHERE fid = ?", new Object[] { 18200 });
		}
	}
}
