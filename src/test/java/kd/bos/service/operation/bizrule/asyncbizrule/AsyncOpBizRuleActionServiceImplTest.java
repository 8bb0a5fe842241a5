/*
 * Drives the asynchronous business-rule service through the BOS dispatch layer in two steps:
 * setAsyncLogID records a log row per bill of the message and returns the message as a string,
 * then publishMsg runs the service class the message names once per bill. FailsOnBill2 is that
 * service and throws only for bill 9102. The rows helper reads the first column of every result
 * row as a string, so whole columns can be compared as lists.
 */
package kd.bos.service.operation.bizrule.asyncbizrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.bizrule.asyncbizrule.AbstractAsyncMService;
import kd.bos.entity.operate.bizrule.asyncbizrule.AsyncOpBizRuleServiceMsgInfo;
import kd.bos.entity.operate.bizrule.asyncbizrule.AsyncServiceParam;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;

public class AsyncOpBizRuleActionServiceImplTest {

	/** The rule's service, run for each bill of the message; it fails on the second bill. */
	public static class FailsOnBill2 extends AbstractAsyncMService {
		/**
		 * The current bill id is compared with a Long; bill 9102 throws, and any other id returns
		 * normally, which counts as success.
		 */
		@Override
		public void execute() {
			if (Long.valueOf(9102L).equals(getBillID())) {
				throw new KDBizException("bill 2 failed");
			}
		}
	}

	/** The asynchronous rule of two sample source bills logs each; only the one whose service succeeds finishes. */
	@Test
	public void eachBillIsLoggedAndOnlyTheSucceededOneFinishes() {
		RequestContext.getOrCreate().setUserId("1");
		// Both bills start with async status "0"; MERGE keeps reruns from failing on the existing
		// ids.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno, fasyncstatus) KEY (fid) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 9101, "AS-1", "0", 9102, "AS-2", "0" });

		// The message names the app, entity, operator, rule and the class to run; the service
		// instantiates that class by name.
		AsyncOpBizRuleServiceMsgInfo msg = new AsyncOpBizRuleServiceMsgInfo();
		msg.setAppId("demo");
		msg.setEntity("demo_bill1");
		msg.setOperator(1L);
		msg.setOpRuleKey("rule1");
		msg.setServiceClassName(FailsOnBill2.class.getName());
		// One parameter per bill, 9101 and 9102, numbered AS-1 and AS-2 (bill - 9100), both under
		// org "100".
		for (long bill = 9101; bill <= 9102; bill++) {
			AsyncServiceParam param = new AsyncServiceParam();
			param.setBillID(bill);
			param.setBillNo("AS-" + (bill - 9100));
			param.setOrgID("100");
			msg.getAsycParams().add(param);
		}
		// The message travels as a Base64 string; the string setAsyncLogID returns, not the
		// original message, is what gets published.
		String logged = (String) DispatchServiceHelper.invokeBOSService("bos", "AsyncOpBizRuleActionService",
				"setAsyncLogID", SerializationUtils.serializeToBase64(msg));
		DispatchServiceHelper.invokeBOSService("bos", "AsyncOpBizRuleActionService", "publishMsg", logged);

		// After publishing, bill 9101 is marked 1 and bill 9102, whose service threw, stays at 0.
		assertEquals("[1, 0]", rows("SELECT fasyncstatus FROM t_demo_bill1 WHERE fid IN (?, ?) ORDER BY fid", 9101, 9102).toString());
		// No filter is used, so the log table must hold just these two rows, ordered by bill id.
		assertEquals("[1, 0]", rows("SELECT fsuccess FROM t_bas_asyncoplog ORDER BY fbillid").toString());
		// The failed bill's log row keeps the exception message; the bill id is bound here as a
		// string.
		assertTrue(rows("SELECT flog_tag FROM t_bas_asyncoplog WHERE fbillid = ?", "9102").get(0).contains("bill 2 failed"));
		// logged again: the bills' log rows are reset, not added
		DispatchServiceHelper.invokeBOSService("bos", "AsyncOpBizRuleActionService", "setAsyncLogID",
				SerializationUtils.serializeToBase64(msg));
		// Logging the same message again resets both rows to 0; a third row would change the list.
		assertEquals("[0, 0]", rows("SELECT fsuccess FROM t_bas_asyncoplog ORDER BY fbillid").toString());
	}

	/**
	 * Returns an empty list when the query finds no row; every value is read with getString, so
	 * numbers come back as text.
	 */
	private static List<String> rows(String sql, Object... params) {
		return DB.query(DBRoute.basedata, sql, params, rs -> {
			List<String> values = new ArrayList<>();
			while (rs.next()) {
				values.add(rs.getString(1));
			}
			return values;
		});
	}
}
