/*
 * Pushes demo_bill1 source bills into demo_bill2 targets through the conversion service with a
 * chosen rule, then checks the summary text of the target and its entry link rows. The push helper
 * fails the test when the result is unsuccessful, and otherwise returns the targets loaded as
 * demo_bill2 objects, which the test reads directly.
 */
package kd.bos.plugin.sample.bill.billconvert.bizcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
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

/**
 * The shipped conversion rules between the sample bills: the default one pushes the source bills in
 * any status (its lock filter stays off while locked bills may be pushed) and writes a summary of the
 * source into the target; the other makes no links.
 */
public class BeforeBuildRowConditionSampleTest {

	private static List<DynamicObject> push(String ruleId, Long... ids) {
		List<ListSelectedRow> rows = new ArrayList<>();
		for (Long id : ids) {
			rows.add(new ListSelectedRow(id));
		}
		PushArgs args = new PushArgs("demo_bill1", "demo_bill2", rows);
		// A null rule id leaves the choice of rule to the service, which the test expects to pick
		// the default rule.
		args.setRuleId(ruleId);
		ConvertOperationResult result = ConvertServiceHelper.push(args);
		assertTrue(result.getMessage(), result.isSuccess());
		// The callback ignores the loaded objects; only the returned list is asserted on.
		return result.loadTargetDataObjects((objs, type) -> {
		}, EntityMetadataCache.getDataEntityType("demo_bill2"));
	}

	@Test
	public void billsInAnyStatusArePushedWithTheirSummaryAndLinks() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_currency KEY (fid) VALUES (?, ?, ?)", new Object[] { 16001, "CNY", "人民币" });
		// RC-1 has status A and a date, RC-2 has status B and no date, and both use currency
		// 16001; the default rule must push both bills.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno, fbillstatus, fdate, famount, fcurrencyid) KEY (fid)"
				+ " VALUES (?, ?, ?, ?, ?, ?), (?, ?, ?, NULL, ?, ?)",
				new Object[] { 16101, "RC-1", "A", LocalDate.parse("2024-01-31"), 5, 16001, 16102, "RC-2", "B", 6, 16001 });
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1_e (fentryid, fid, fseq, fqty) KEY (fentryid)"
				+ " VALUES (?, ?, ?, ?), (?, ?, ?, ?)", new Object[] { 161011, 16101, 1, 2, 161021, 16102, 1, 3 });

		List<DynamicObject> bills = push(null, 16101L, 16102L);
		assertEquals(2, bills.size());
		// The summary joins the bill number, the date and the amount, here 5 shown with ten
		// decimals and followed by the name of the currency merged above.
		assertEquals("示例源单RC-1; 日期: 2024-01-31; 金额: 5.0000000000人民币", bills.get(0).getString("content"));
		DynamicObject link = bills.get(0).getDynamicObjectCollection("entryentity").get(0)
				.getDynamicObjectCollection("entryentity_lk").get(0);
		// The first target's first entry links back to source entry 161011, which is the only
		// entry row of RC-1.
		assertEquals(161011L, link.getLong("entryentity_lk_sid"));

		// The same source bill pushed with the demo_convert_nolink rule gives a target entry with
		// no link rows.
		bills = push("demo_convert_nolink", 16101L);
		assertEquals(0, bills.get(0).getDynamicObjectCollection("entryentity").get(0)
				.getDynamicObjectCollection("entryentity_lk").size());
	}
}
