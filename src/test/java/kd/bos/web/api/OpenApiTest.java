/*
 * Starts the web server once on a free port, logs in for an access token and drives open API
 * endpoints over HTTP. Each test goes through call, which sends the shared token and needs an HTTP
 * 200 reply, so failures show only in the reply's JSON. Some tests write rows straight into the
 * database, or build a service through its own form, before calling the API. Bills saved by one
 * test stay in the database for the others, so each test uses bill numbers of its own.
 */
package kd.bos.web.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.web.WebServer;

/** The open API of the started program: the operations of the sample bill and the themes, and custom services. */
public class OpenApiTest {

	/**
	 * Set once in start and shared by every test and by call.
	 */
	private static Server server;
	private static String url;
	private static String token;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server take any free port; the port actually used is read from its first
		// connector.
		server = WebServer.start(0);
		url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
		// The token is still null here, so the login call goes out without an access_token header.
		token = call("api/upgradeLogin.do", "{\"tenantid\":\"local\",\"accountId\":\"local\"}").getJSONObject("data")
				.getString("access_token");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void loadAnswersTheThemeByIdOrNumber() throws IOException {
		assertEquals("默认主题", call("openapi/bas_uitheme/load.do?id=1", null).getJSONObject("data").getString("name"));
		assertEquals(1, call("openapi/bas_uitheme/load.do?number=default", null).getJSONObject("data").getIntValue("id"));
		// An unknown id still gets HTTP 200; the failure is reported in the message.
		assertEquals("data id:999 does not exist", call("openapi/bas_uitheme/load.do?id=999", null).getString("message"));
	}

	/** An AI command finds the enabled AI service that answers it, and none of a disabled one. */
	@Test
	public void anAiCommandFindsItsEnabledService() {
		// Two AI services: 9101 is enabled ("1") and 9102 is not ("0").
		DB.update(DBRoute.basedata, "INSERT INTO T_OPEN_APISERVICE (FID, FNUMBER, FAPISERVICETYPE, FENABLE) VALUES (?, ?, '1', ?), (?, ?, '1', ?)",
				new Object[] { 9101L, "oat_ai", "1", 9102L, "oat_off", "0" });
		// Service 9101 answers oat_open and oat_close; the disabled 9102 answers only oat_stop.
		DB.update(DBRoute.basedata, "INSERT INTO T_OPEN_APISERVICE_AI (FENTRYID, FID, FSEQ, FAINUMBER) VALUES (?, ?, 1, ?), (?, ?, 2, ?), (?, ?, 1, ?)",
				new Object[] { 9111L, 9101L, "oat_open", 9112L, 9101L, "oat_close", 9113L, 9102L, "oat_stop" });

		// oat_close is 9101's second entry, and the id comes back as text.
		assertEquals("9101", OpenApiUtils.getApiserviceIdforAi("oat_close"));
		assertEquals(null, OpenApiUtils.getApiserviceIdforAi("oat_stop"));
	}

	@Test
	public void saveTellsEachBillItsResultAndLoadGivesTheSavedOneBack() throws IOException {
		// The "datas" form saves several bills at once; the second has no bill number.
		JSONArray bills = call("openapi/demo_bill1/save.do", "{\"datas\":[{\"billno\":\"OAT-1\",\"amount\":5,"
				+ "\"entryentity\":[{\"qty\":1},{\"qty\":2}]},{\"amount\":7}]}").getJSONArray("data");
		// The reply lists one result for each bill, in the order they were sent.
		assertTrue(bills.toString(), bills.getJSONObject(0).getBooleanValue("success"));
		// the bill without its number is refused with the message of the save's validation
		assertEquals("请填写“单据编号”。", bills.getJSONObject(1).getJSONArray("data").getJSONObject(0).getString("message"));
		JSONObject loaded = call("openapi/demo_bill1/load.do?number=OAT-1", null).getJSONObject("data");
		assertEquals(bills.getJSONObject(0).getLongValue("id"), loaded.getLongValue("id"));
		assertEquals(2, loaded.getJSONArray("entryentity").getJSONObject(1).getIntValue("qty"));
		assertEquals(2, loaded.getJSONArray("entryentity").size());
	}

	@Test
	public void deleteEntryRowsRemovesTheNamedRow() throws IOException {
		// The "data" form saves a single bill.
		call("openapi/demo_bill1/save.do", "{\"data\":{\"billno\":\"OAT-3\",\"entryentity\":[{\"qty\":1},{\"qty\":2}]}}");
		JSONObject bill = call("openapi/demo_bill1/load.do?number=OAT-3", null).getJSONObject("data");
		JSONObject first = bill.getJSONArray("entryentity").getJSONObject(0);
		// The bill is named by its id and the row to remove by its entry id; only the first row is
		// named.
		JSONObject result = call("openapi/demo_bill1/deleteentryrows.do", "{\"entryName\":\"entryentity\",\"data\":{\"id\":"
				+ bill.getString("id") + ",\"entryentity\":[{\"id\":" + first.getString("id") + "}]}}");
		assertTrue(result.toString(), result.getBooleanValue("success"));
		JSONArray left = call("openapi/demo_bill1/load.do?number=OAT-3", null).getJSONObject("data").getJSONArray("entryentity");
		assertEquals(1, left.size());
		assertEquals(2, left.getJSONObject(0).getIntValue("qty"));
	}

	@Test
	public void deleteRemovesTheNamedBills() throws IOException {
		call("openapi/demo_bill1/save.do", "{\"data\":{\"billno\":\"OAT-4\"}}");
		assertTrue(call("openapi/demo_bill1/delete.do", "{\"numbers\":[\"OAT-4\"]}").getBooleanValue("success"));
		assertEquals("data number:OAT-4 does not exist", call("openapi/demo_bill1/load.do?number=OAT-4", null).getString("message"));
	}

	@Test
	public void ruleIdQueriesListTheRulesOfTheApp() throws IOException {
		JSONArray ids = call("openapi/app/botp/queryconvertruleid.do?appNumber=demo", null).getJSONArray("data");
		assertEquals(2, ids.size());
		assertTrue(ids.toString(), ids.contains("demo_convert") && ids.contains("demo_convert_nolink"));
		assertTrue(call("openapi/app/botp/queryconvertruleid.do?appNumber=nosuchapp", null).getJSONArray("data").isEmpty());
		assertTrue(call("openapi/app/botp/querywritebackruleid.do?appNumber=demo", null).getJSONArray("data").contains("demo_writeback"));
	}

	@Test
	public void multiLangMetadataLoadAnswersTheTextsOfAForm() throws IOException {
		JSONObject result = call("openapi/app/devportal/multilangmetadataload.do?number=demo_bill1", null);
		assertTrue(result.toString(), result.getBooleanValue("success"));
		String texts = result.getString("data");
		assertTrue(texts, texts.contains("\"billno.Name\":{\"zh_CN\":\"单据编号\"}") && texts.contains("\"save.Name\""));
		// An unknown service still answers HTTP 200, with success false.
		assertFalse(call("openapi/app/devportal/nosuchservice.do", null).getBooleanValue("success"));
	}

	/**
	 * A query service saved from its page (with the key-value query setting) takes its filter on billno and amount from
	 * its URL parameters, and names them when one is missing or empty.
	 */
	@Test
	public void aSavedQueryServiceAnswersTheRowsItsUrlParametersSelect() throws IOException {
		call("openapi/demo_bill1/save.do", "{\"datas\":[{\"billno\":\"OQF-1\",\"amount\":10},{\"billno\":\"OQF-2\",\"amount\":20},"
				+ "{\"billno\":\"OQX-3\",\"amount\":30}]}");
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("open_apiservice_new");
		parameter.setCustomParam("apiservicetype", "0");
		IFormView view = FormFixture.show(parameter);
		// The service is made through its own form, as a user would: business object first, then
		// operation and number.
		FormFixture.enter(view, "", "updateValue", "bizobject", "demo_bill1");
		FormFixture.enter(view, "", "updateValue", "operation", "query", "number", "oat_query", "name", "oat");
		IDataModel model = FormFixture.current(view).getModel();
		model.setValue("respparamname", "billno", 0);
		model.setValue("urlparamname", "no", 0);
		model.setValue("urlparamtype", "String", 0);
		// createNewEntryRow returns the new row's index, 1, so minamt fills the second URL
		// parameter row.
		model.setValue("urlparamname", "minamt", model.createNewEntryRow("urlparamentryentity"));
		model.setValue("urlparamtype", "Double", 1);
		model.setValue("filter_column", "billno", 0);
		model.setValue("filter_compare", "STARTS_WITH", 0);
		model.setValue("filter_value", "no", 0);
		model.setValue("filter_link", "AND", 0);
		// The two filter rows read: billno starts with the value of "no", AND amount is at least
		// "minamt".
		int row = model.createNewEntryRow("filter_entity");
		model.setValue("filter_column", "amount", row);
		model.setValue("filter_compare", ">=", row);
		model.setValue("filter_value", "minamt", row);
		Map<String, Object> save = new HashMap<>();
		save.put("itemKey", "bar_save");
		save.put("operationKey", "save");
		// Key-value queries are allowed only while this property is set; it is cleared in finally
		// so later tests don't see it.
		System.setProperty("api.AllowKVQuery", "true");
		try {
			assertTrue(FormFixture.invoke(view, "tbmain", "itemClick", save).contains("\"type\":\"success\""));
			String query = "openapi/demo_bill1/query.do?no=OQ&minamt=";
			// With no=OQ and minamt=20, OQF-1 (10) is left out, leaving OQF-2 (20) and OQX-3 (30);
			// the OAT bills of the other tests don't start with OQ.
			assertEquals("[[\"OQF-2\"],[\"OQX-3\"]]", call(query + "20", null).getJSONObject("data").getString("rows"));
			// Prefix OQX and a minimum of 5 leave only OQX-3 (30).
			assertEquals("[[\"OQX-3\"]]", call(query.replace("OQ&", "OQX&") + "5", null).getJSONObject("data").getString("rows"));
			assertEquals("必填参数no,minamt必须填写", call("openapi/demo_bill1/query.do?no=OQ", null).getString("message"));
			// A parameter that is present but empty, as minamt= is here, is named as missing.
			assertEquals("必填参数minamt必须填写", call(query, null).getString("message"));
		} finally {
			System.clearProperty("api.AllowKVQuery");
		}
	}

	/** A GET, or a POST of the JSON body, with the caller's token; the reply's JSON. */
	public static JSONObject call(String path, String body) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url + path).openConnection();
		// The token is null only during the login call in start.
		if (token != null) {
			con.setRequestProperty("access_token", token);
		}
		// Without a body the request stays a GET; setDoOutput makes HttpURLConnection send a POST.
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Every call must get HTTP 200; errors are expected in the JSON's message or success
		// fields.
		assertEquals(200, con.getResponseCode());
		try (InputStream in = con.getInputStream()) {
			return JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8));
		}
	}
}
