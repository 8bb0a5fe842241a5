package kd.bos.mservice.query;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.property.LongProp;
import kd.bos.mservice.bizlog.BizModifyDirtyManagerTest;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.service.PermissionServiceImpl;
import kd.bos.service.ServiceFactory;

public class QueryServiceImplTest {

	/** A permission service whose user may not read the remark of bills of org 2. */
	public static class NoRemarkInOrg2 extends PermissionServiceImpl {
		@Override
		public Map<Long, FieldControlRule> getAllFieldControlRule(long userId, String entityNum) {
			FieldControlRule rule = new FieldControlRule();
			rule.getCanNotReadFields().add("remark");
			return Collections.singletonMap(2L, rule);
		}
	}

	private static QueryService service;

	@BeforeClass
	public static void bills() {
		RequestContext.getOrCreate().setUserId("1");
		BillEntityType type = new BillEntityType("qsi_bill");
		LongProp org = new LongProp();
		org.setName("org");
		org.setAlias("forg");
		type.registerSimpleProperty(org);
		type.setMainOrg("org");
		BizModifyDirtyManagerTest.type(type, "billno", "remark");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_qsi_bill (fid BIGINT PRIMARY KEY, forg BIGINT, "
				+ "fbillno VARCHAR, fremark VARCHAR)");
		DB.execute(DBRoute.basedata, "INSERT INTO t_qsi_bill VALUES (1, 1, 'Q-1', 'a'), (2, 2, 'Q-2', 'b'), "
				+ "(3, 1, 'X-3', 'c')");
		service = ServiceFactory.getService(QueryService.class);
	}

	@Test
	public void webApiQueryIsReadInSegmentsUntilReleased() {
		QueryResult result = service.startWebApiQueryByParams("qsi_bill", "billno,remark", "billno like ?",
				"billno", 10, Arrays.asList((Object) "Q%"), false);
		assertEquals(2, result.getRows());
		assertEquals("[{\"billno\":\"Q-2\",\"remark\":\"b\"}]",
				service.getQuerySegmentJson("qsi_bill", result.getCacheId(), 1, 2));
		assertEquals("{\"name\":\"remark\",\"caption\":\"remark name\",\"type\":\"String\"}",
				service.getFieldNames("qsi_bill", result.getCacheId())[1]);
		service.release(result.getCacheId());
	}

	@Test
	public void cellsTheUserMayNotReadAreMasked() {
		ServiceFactory.putService("PermissionService", NoRemarkInOrg2.class.getName());
		try {
			String cacheId = service.startWebApiQueryByParams("qsi_bill", "id,org,remark", "id < ?", "id", 10,
					Arrays.asList((Object) 3L), false).getCacheId();
			assertEquals("[[\"1\",\"1\",\"a\"],[\"2\",\"2\",\"***\"]]",
					((QueryServiceImpl) service).getQuerySegment("qsi_bill", cacheId, 0, 2));
		} finally {
			ServiceFactory.putService("PermissionService", PermissionServiceImpl.class.getName());
		}
	}
}
