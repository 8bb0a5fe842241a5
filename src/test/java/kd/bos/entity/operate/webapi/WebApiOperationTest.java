package kd.bos.entity.operate.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;

/**
 * The web API's save on the sample source bill (its load, save and delete-entry-rows run over HTTP in OpenApiTest).
 */
public class WebApiOperationTest {

	@Test
	public void aValueThatCannotBeConvertedFailsTheBillByRow() {
		RequestContext.getOrCreate().setUserId("1");
		Map<String, Object> request = new HashMap<>();
		request.put("data", JSON.parseObject("{\"billno\":\"WA-3\",\"entryentity\":[{\"qty\":\"not a number\"}]}"));
		Save save = new Save();
		save.initialize("demo_bill1", request);
		save.setOperationNumber("save");

		ApiResult result = save.execute();

		assertFalse(result.getMessage(), result.getSuccess());
		// the message of the entry row (row 1; the bill itself is row 0)
		Map<?, ?> convertResult = (Map<?, ?>) ((Map<?, ?>) result.getData()).get("convertresult");
		assertEquals(convertResult.toString(), 1, convertResult.size());
		assertEquals("1", String.valueOf(convertResult.keySet().iterator().next()));
	}
}
