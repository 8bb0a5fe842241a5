/*
 * Seeds one source bill whose only row has quantity 2 and joined quantity 0, pushes it to
 * demo_bill2 without a rule id, saves the targets and audits the saved ones, then reads the source
 * row's joined quantity back. The audit must succeed and the joined quantity must reach 2, that is
 * 0 plus the pushed row's 2.
 */
package kd.bos.plugin.sample.bill.writeback.bizcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * A target bill pushed from a source bill, saved and audited: the shipped write-back rule, with the
 * target bill's write-back plug-in, adds the target row's quantity to the source row's.
 */
public class WriteBackAllEventSampleTest {

	@Test
	public void auditingThePushedBillWritesItsQuantityBackToTheSourceRow() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno, fbillstatus, famount) KEY (fid) VALUES (?, ?, ?, ?)",
				new Object[] { 16301, "WB-1", "A", 5 });
		// fjoinqty starts at 0, so its final value equals exactly what the write-back added.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1_e (fentryid, fid, fseq, fqty, fjoinqty) KEY (fentryid) VALUES (?, ?, ?, ?, ?)",
				new Object[] { 163011, 16301, 1, 2, 0 });
		// No rule id is set, so the push relies on the service's default rule.
		List<DynamicObject> bills = ConvertServiceHelper.push(new PushArgs("demo_bill1", "demo_bill2",
				Collections.singletonList(new ListSelectedRow(16301L)))).loadTargetDataObjects((objs, type) -> {
				}, EntityMetadataCache.getDataEntityType("demo_bill2"));
		OperationResult saved = SaveServiceHelper.saveOperate("demo_bill2", bills.toArray(new DynamicObject[0]),
				OperateOption.create());

		// Only the pks the save reports as successful are audited; if the save fails, the audit
		// gets no ids and the checks below fail.
		OperationResult audited = OperationServiceHelper.executeOperate("audit", "demo_bill2",
				saved.getSuccessPkIds().toArray(), OperateOption.create());
		// On failure the message shows every error and validation entry the audit returned.
		assertTrue(String.valueOf(audited.getAllErrorOrValidateInfo()), audited.isSuccess());
		// compareTo is used because BigDecimal equals also compares scale, and the column can come
		// back with a different scale than 2.
		assertEquals(0, new BigDecimal(2).compareTo(DB.query(DBRoute.basedata, "SELECT fjoinqty FROM t_demo_bill1_e WHERE fentryid = ?",
				new Object[] { 163011 }, rs -> rs.next() ? rs.getBigDecimal(1) : null)));
	}
}
