/*
 * Exercises ConvertServiceImpl on the sample bills demo_bill1 and demo_bill2. The tests cover a
 * draw into an open target page, a push under a named rule, a push run by PushBigDataExecuter
 * outside a request, and the target org options. Each service call takes its args as a JSON string
 * and returns JSON that is parsed back into the result type. Every test works from source bill
 * CS-1 (id 51301), written once before the class runs.
 */
package kd.bos.service.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.operate.botp.PushBigDataExecuter;
import kd.bos.service.business.datamodel.DrawDataModel;

/**
 * Draw, a rule's business rule, background push and target orgs between the shipped sample bills, by their conversion rules.
 */
public class ConvertServiceImplTest {

	/** Source bill CS-1 with rows of quantity 2 and 3. */
	@BeforeClass
	public static void sourceBill() {
		RequestContext.getOrCreate().setUserId("1");
		// MERGE ... KEY updates rows that already exist, so the class can run again on the same
		// database without key clashes.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno, fbillstatus, famount) KEY (fid) VALUES (?, ?, ?, ?)",
				new Object[] { 51301, "CS-1", "A", 1 });
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1_e (fentryid, fid, fseq, fqty) KEY (fentryid)"
				+ " VALUES (?, ?, ?, ?), (?, ?, ?, ?)", new Object[] { 513011, 51301, 1, 2, 513012, 51301, 2, 3 });
	}

	/**
	 * Selects the bill by id alone, so all of CS-1's entry rows are taken, as the draw's row count
	 * shows.
	 */
	private static List<ListSelectedRow> rows() {
		return Collections.singletonList(new ListSelectedRow(51301L));
	}

	@Test
	public void drawAddsTheSourceRowsToTheOpenTargetBill() {
		// The page id cs_page is also given to DrawArgs, which is how the service finds this
		// page's bill.
		DrawDataModel page = new DrawDataModel("demo_bill2", "cs_page", new HashMap<>());
		page.createNewData();
		page.createNewEntryRow("entryentity");
		page.setValue("qty", BigDecimal.ONE, 0);
		// Stores the new bill, with its quantity-1 row, under cs_page so the draw can pick it up.
		page.updateCache();
		DrawArgs args = new DrawArgs("demo_bill1", "demo_bill2", "demo_convert", rows(), "cs_page");
		String json = new ConvertServiceImpl().draw(SerializationUtils.toJsonString(args));
		ConvertOperationResult result = SerializationUtils.fromJsonString(json, ConvertOperationResult.class);

		assertTrue(result.getMessage(), result.isSuccess());
		List<DynamicObject> bills = result.loadTargetDataObjects((objs, type) -> {
		}, EntityMetadataCache.getDataEntityType("demo_bill2"));
		assertEquals(1, bills.size());
		List<DynamicObject> entry = bills.get(0).getDynamicObjectCollection("entryentity");
		// The page's 1 row plus the 2 source rows gives 3. The page's row stays first, and the
		// source row with quantity 3 comes last.
		assertEquals(3, entry.size());
		assertEquals(0, BigDecimal.ONE.compareTo(entry.get(0).getBigDecimal("qty")));
		assertEquals(0, new BigDecimal("3").compareTo(entry.get(2).getBigDecimal("qty")));
		// The last row's link entry points back at source row 513012, showing the draw kept the
		// link to the source.
		assertEquals(513012L, entry.get(2).getDynamicObjectCollection("entryentity_lk").get(0).getLong("entryentity_lk_sid"));
	}

	@Test
	public void theRulesFormulaBusinessRuleNumbersTheTargetAfterItsSource() {
		PushArgs args = new PushArgs("demo_bill1", "demo_bill2", rows());
		// With this rule the business rule numbers the target as its source number followed by -T,
		// so CS-1 gives CS-1-T.
		args.setRuleId("demo_convert_nolink");
		String json = new ConvertServiceImpl().push(SerializationUtils.toJsonString(args));
		ConvertOperationResult result = SerializationUtils.fromJsonString(json, ConvertOperationResult.class);

		assertTrue(result.getMessage(), result.isSuccess());
		assertEquals("CS-1-T", result.loadTargetDataObjects((objs, type) -> {
		}, EntityMetadataCache.getDataEntityType("demo_bill2")).get(0).getString("billno"));
	}

	@Test
	public void aPushRunAwayFromTheRequestLeavesItsResultInTheProgressCache() {
		PushArgs args = new PushArgs("demo_bill1", "demo_bill2", rows());
		// The task id is the key under which the result is left in ConvertOpProgressCache.
		args.setTaskId("cs_task");

		// run() is called directly on this thread, so no request waits on the push. The result can
		// only be found through the cache.
		new PushBigDataExecuter(args).run();

		assertTrue(ConvertOpProgressCache.isFinished("cs_task"));
		// One selected source bill yields one target bill id.
		assertEquals(1, ConvertOpProgressCache.getCacheOperateResult("cs_task").getTargetBillIds().size());
	}

	@Test
	public void aTargetWithoutMainOrgOffersNoOrgToChoose() {
		GetTargetOptionalOrgsArgs args = new GetTargetOptionalOrgsArgs();
		args.setSourceEntityNumber("demo_bill1");
		args.setTargetEntityNumber("demo_bill2");
		args.setSelectedRows(rows());
		String json = new ConvertServiceImpl().getTargetOptionalOrgs(SerializationUtils.toJsonString(args));
		GetTargetOptionalOrgsResult result = SerializationUtils.fromJsonString(json, GetTargetOptionalOrgsResult.class);

		assertTrue(result.getMessage(), result.isSuccess());
		// demo_bill2 has no main org, so the result offers no org and no org combo to choose from.
		assertFalse(result.isHasMainOrg());
		assertFalse(result.isShowTargetOrgCombo());
	}
}
