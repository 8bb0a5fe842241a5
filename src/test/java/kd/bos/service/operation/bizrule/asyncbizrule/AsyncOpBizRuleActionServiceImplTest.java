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
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.bizrule.asyncbizrule.AbstractAsyncMService;
import kd.bos.entity.operate.bizrule.asyncbizrule.AsyncOpBizRuleServiceMsgInfo;
import kd.bos.entity.operate.bizrule.asyncbizrule.AsyncServiceParam;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;

public class AsyncOpBizRuleActionServiceImplTest {

	/** The rule's service, run for each bill of the message; it fails on bill 2. */
	public static class FailsOnBill2 extends AbstractAsyncMService {
		@Override
		public void execute() {
			if (Long.valueOf(2L).equals(getBillID())) {
				throw new KDBizException("bill 2 failed");
			}
		}
	}

	@Test
	public void eachBillIsLoggedAndOnlyTheSucceededOneFinishes() {
		RequestContext.getOrCreate().setUserId("1");
		type("aop_bill", "t_aop_bill").registerProperty("asyncstatus", String.class, null, false).setAlias("fasyncstatus");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_aop_bill (fid BIGINT PRIMARY KEY, fasyncstatus VARCHAR(1))");
		DB.execute(DBRoute.basedata, "INSERT INTO t_aop_bill VALUES (1, '0'), (2, '0')");

		AsyncOpBizRuleServiceMsgInfo msg = new AsyncOpBizRuleServiceMsgInfo();
		msg.setAppId("bos");
		msg.setEntity("aop_bill");
		msg.setOperator(1L);
		msg.setOpRuleKey("rule1");
		msg.setServiceClassName(FailsOnBill2.class.getName());
		for (long bill = 1; bill <= 2; bill++) {
			AsyncServiceParam param = new AsyncServiceParam();
			param.setBillID(bill);
			param.setBillNo("B-" + bill);
			param.setOrgID("100");
			msg.getAsycParams().add(param);
		}
		String logged = (String) DispatchServiceHelper.invokeBOSService("bos", "AsyncOpBizRuleActionService",
				"setAsyncLogID", SerializationUtils.serializeToBase64(msg));
		DispatchServiceHelper.invokeBOSService("bos", "AsyncOpBizRuleActionService", "publishMsg", logged);

		assertEquals("[1, 0]", rows("SELECT fasyncstatus FROM t_aop_bill ORDER BY fid").toString());
		assertEquals("[1, 0]", rows("SELECT fsuccess FROM t_bas_asyncoplog ORDER BY fbillid").toString());
		assertTrue(rows("SELECT flog_tag FROM t_bas_asyncoplog WHERE fbillid = '2'").get(0).contains("bill 2 failed"));
		// logged again: the bills' log rows are reset, not added
		DispatchServiceHelper.invokeBOSService("bos", "AsyncOpBizRuleActionService", "setAsyncLogID",
				SerializationUtils.serializeToBase64(msg));
		assertEquals("[0, 0]", rows("SELECT fsuccess FROM t_bas_asyncoplog ORDER BY fbillid").toString());
	}

	private static MainEntityType type(String name, String table) {
		MainEntityType type = new MainEntityType(name);
		type.setAlias(table);
		type.setDBRouteKey(DBRoute.basedata.getRouteKey());
		type.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		EntityTypeFixture.register(type);
		return type;
	}

	private static List<String> rows(String sql) {
		return DB.query(DBRoute.basedata, sql, rs -> {
			List<String> values = new ArrayList<>();
			while (rs.next()) {
				values.add(rs.getString(1));
			}
			return values;
		});
	}
}
