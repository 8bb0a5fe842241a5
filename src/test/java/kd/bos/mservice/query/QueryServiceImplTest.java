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
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.service.PermissionServiceImpl;
import kd.bos.service.ServiceFactory;

/**
 * Seeds three bos_controlsample rows, then runs web API queries through the QueryService from
 * ServiceFactory and reads the cached results. One test pages through a result and its field
 * descriptions before releasing the cache. The other swaps in a permission service that hides
 * combo for org 2 and checks the masked cells.
 */
public class QueryServiceImplTest {

	/** A permission service whose user may not read the combo of bills of org 2. */
	public static class NoComboInOrg2 extends PermissionServiceImpl {
		/**
		 * The map is keyed by org id, and the user and entity arguments are ignored, so every
		 * query gets the same rule.
		 */
		@Override
		public Map<Long, FieldControlRule> getAllFieldControlRule(long userId, String entityNum) {
			FieldControlRule rule = new FieldControlRule();
			rule.getCanNotReadFields().add("combo");
			return Collections.singletonMap(2L, rule);
		}
	}

	private static QueryService service;

	/** Bills of the controls' sample, of orgs 1 and 2. */
	@BeforeClass
	public static void bills() {
		RequestContext.getOrCreate().setUserId("1");
		// MERGE keyed on fid keeps reruns from adding duplicate rows. QX-3 fails the QS-% pattern,
		// which leaves two matches.
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_controlsample (fid, forgid, fbillno, fcombo) KEY (fid) VALUES"
				+ " (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { 7401, 1, "QS-1", "A", 7402, 2, "QS-2", "B", 7403, 1, "QX-3", "A" });
		service = ServiceFactory.getService(QueryService.class);
	}

	@Test
	public void webApiQueryIsReadInSegmentsUntilReleased() {
		QueryResult result = service.startWebApiQueryByParams("bos_controlsample", "billno,combo", "billno like ?",
				"billno", 10, Arrays.asList((Object) "QS-%"), false);
		assertEquals(2, result.getRows());
		assertEquals("[{\"billno\":\"QS-2\",\"combo\":\"B\"}]",
				service.getQuerySegmentJson("bos_controlsample", result.getCacheId(), 1, 2));
		assertEquals("{\"name\":\"combo\",\"caption\":\"下拉列表\",\"type\":\"String\"}",
				service.getFieldNames("bos_controlsample", result.getCacheId())[1]);
		service.release(result.getCacheId());
	}

	@Test
	public void cellsTheUserMayNotReadAreMasked() {
		ServiceFactory.putService("PermissionService", NoComboInOrg2.class.getName());
		try {
			String cacheId = service.startWebApiQueryByParams("bos_controlsample", "id,org,combo", "billno like ?", "id", 10,
					Arrays.asList((Object) "QS-%"), false).getCacheId();
			assertEquals("[[\"7401\",\"1\",\"A\"],[\"7402\",\"2\",\"***\"]]",
					((QueryServiceImpl) service).getQuerySegment("bos_controlsample", cacheId, 0, 2));
		} finally {
			// Puts back the default permission service so the override does not carry into other
			// tests.
			ServiceFactory.putService("PermissionService", PermissionServiceImpl.class.getName());
		}
	}
}
