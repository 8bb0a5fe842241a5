package kd.bos.service.metadata.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.api.ApiResult;

public class QueryRuleIdApiPluginTest {

	@Test
	public void ruleIdsOfAnAppAreListedByItsNumber() {
		RequestContext.getOrCreate();
		DB.execute(DBRoute.meta, "INSERT INTO T_META_BIZAPP (FID, FNUMBER) VALUES ('qri_app_id', 'qri_app')");
		DB.execute(DBRoute.meta, "INSERT INTO T_BOTP_CONVERTRULE (FID, FBIZAPPID) VALUES ('qri_c1', 'qri_app_id'), "
				+ "('qri_c2', 'qri_app_id'), ('qri_c3', 'other')");
		DB.execute(DBRoute.meta, "INSERT INTO T_BOTP_WRITEBACKRULE (FID, FBIZAPPID) VALUES ('qri_w1', 'qri_app_id')");

		ApiResult convert = new QueryConvertRuleIdApiPlugin()
				.doCustomService(Collections.singletonMap("appNumber", (Object) "qri_app"));
		assertTrue(convert.getSuccess());
		assertEquals(Arrays.asList("qri_c1", "qri_c2"), convert.getData());
		assertEquals(Arrays.asList("qri_w1"), new QueryWriteBackRuleIdApiPlugin()
				.doCustomService(Collections.singletonMap("appNumber", (Object) "qri_app")).getData());
	}
}
