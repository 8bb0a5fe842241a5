package kd.bos.entity.operate.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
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

	/** A bill sent with id 0 and no key fields is not found and fails alone; the other bills of the request are saved. */
	@Test
	public void aBillWithIdZeroFailsAloneInTheBatch() {
		RequestContext.getOrCreate().setUserId("1");
		Map<String, Object> request = new HashMap<>();
		request.put("datas", JSON.parseArray("[{\"id\":0,\"billno\":\"WA-4\"},{\"billno\":\"WA-5\"}]"));
		Save save = new Save();
		save.initialize("demo_bill1", request);
		save.setOperationNumber("save");

		ApiResult result = save.execute();

		List<?> bills = (List<?>) result.getData();
		assertEquals(result.getMessage(), 2, bills == null ? 0 : bills.size());
		assertFalse(String.valueOf(bills.get(0)), (Boolean) ((Map<?, ?>) bills.get(0)).get("success"));
		assertTrue(String.valueOf(bills.get(0)), String.valueOf(((Map<?, ?>) bills.get(0)).get("message")).contains("WA-4"));
		assertTrue(String.valueOf(bills.get(1)), (Boolean) ((Map<?, ?>) bills.get(1)).get("success"));
		DB.execute(DBRoute.basedata, "DELETE FROM t_demo_bill1 WHERE fbillno = ?", new Object[] { "WA-5" });
	}
}
