package kd.bos.service.metadata.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;

/** The rules that the shipped sample app holds, listed by the app's number. */
public class QueryRuleIdApiPluginTest {

	@Test
	public void ruleIdsOfAnAppAreListedByItsNumber() {
		RequestContext.getOrCreate();

		ApiResult convert = new QueryConvertRuleIdApiPlugin()
				.doCustomService(Collections.singletonMap("appNumber", (Object) "demo"));
		assertTrue(convert.getSuccess());
		assertEquals(Arrays.asList("demo_convert", "demo_convert_nolink"), convert.getData());
		assertEquals(Arrays.asList("demo_writeback"), new QueryWriteBackRuleIdApiPlugin()
				.doCustomService(Collections.singletonMap("appNumber", (Object) "demo")).getData());
	}
}
