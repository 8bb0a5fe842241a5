/*
 * Checks that pushing source bill RO-1 (id 17001) from demo_bill1 to demo_bill2 with the default
 * rule sets the target's org through the rule's formula. The source bill and its single row are
 * merged in, so reruns reuse the same ids. The targets are loaded with
 * BusinessDataServiceHelper::loadRefence so that reference fields such as org are filled, which
 * the org check needs.
 */
package kd.bos.service.botp.convert.func;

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
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public class GetRelationOrgTest {

	/** The sample rule's formula GetRelationOrg(100000, ...) gives the pushed bill the org it relates to. */
	@Test
	public void theRulesFormulaGivesThePushedBillItsOrg() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno, fbillstatus, famount) KEY (fid) VALUES (?, ?, ?, ?)",
				new Object[] { 17001, "RO-1", "A", 1 });
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1_e (fentryid, fid, fseq, fqty) KEY (fentryid) VALUES (?, ?, ?, ?)",
				new Object[] { 170011, 17001, 1, 1 });

		ConvertOperationResult result = ConvertServiceHelper.push(new PushArgs("demo_bill1", "demo_bill2",
				Collections.singletonList(new ListSelectedRow(17001L))));

		assertTrue(result.getMessage(), result.isSuccess());
		List<DynamicObject> bills = result.loadTargetDataObjects(BusinessDataServiceHelper::loadRefence,
				EntityMetadataCache.getDataEntityType("demo_bill2"));
		// The comparison is against the long 100000L, so the org's key must come back as a Long.
		assertEquals(100000L, bills.get(0).getDynamicObject("org").getPkValue());
	}
}
