package kd.bos.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ParameterCacheTest {

	@Test
	public void appParametersOfOtherOrgAndBookStaySeparate() {
		Map<String, Object> org12 = Collections.singletonMap("p", "org 12, book 3");
		Map<String, Object> org1 = Collections.singletonMap("p", "org 1, book 23");
		ParameterCache.putAppParameter("app1", "15", 12, 3, org12);
		ParameterCache.putAppParameter("app1", "15", 1, 23, org1);

		assertSame(org12, ParameterCache.getAppParameter("app1", "15", 12, 3));
		assertSame(org1, ParameterCache.getAppParameter("app1", "15", 1, 23));
	}

	@Test
	public void batchParametersAreFoundUnderTheKeyTheReaderAsksFor() {
		Map<String, Map<String, Object>> byOrg = new HashMap<>();
		Map<String, Object> org5 = Collections.singletonMap("p", "v");
		byOrg.put("5", org5);
		ParameterCache.putBatchAppParameter("app2", "15", 0, byOrg);

		Map<String, Map<String, Object>> cached = ParameterCache.getBatchAppParameterByOrg("app2", "15",
				Collections.singletonList(5L), 0);
		assertSame(org5, cached.get(ParameterCache.genAppInnerKey("15", 5, 0)));

		ParameterCache.removeBatchParameter(null, "app2");
		assertEquals(null, ParameterCache.getBatchAppParameterByOrg("app2", "15", Collections.singletonList(5L), 0));
	}
}
