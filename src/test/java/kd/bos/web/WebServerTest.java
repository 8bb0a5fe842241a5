package kd.bos.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.health.run.StartAllValidate;
import kd.bos.notification.NotificationBody;
import kd.bos.notification.NotificationClientCache;
import kd.bos.notification.NotificationFormInfo;
import kd.bos.servicehelper.notification.NotificationServiceHelper;

/** The started program: the seeded form opened and sent a click through the web actions, and the health check. */
public class WebServerTest {

	private static Server server;
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		server = WebServer.start(0);
		url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	/** Each test is a new client, without the session cookies of the one before. */
	@Before
	public void newClient() {
		CookieHandler.setDefault(new CookieManager());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void opensSeededFormAndRunsItsPlugin() throws IOException {
		JSONObject config = JSON.parseObject(post("form/getConfig.do", "params={\"formId\":\"health_svnlogin\"}"));
		assertEquals("health", config.getString("appId"));
		assertEquals("SVN登录（健康检查）", config.getJSONObject("caption").getString("zh_CN"));
		String page = "form/batchInvokeAction.do?appId=health&pageId=" + config.getString("pageId");
		post(page, "params=[{\"key\":\"\",\"methodName\":\"loadData\",\"args\":[],\"postData\":[]}]");
		String actions = post(page, "params=[{\"key\":\"btnok\",\"methodName\":\"click\",\"args\":[],\"postData\":[{},[]]}]");
		assertTrue(actions, actions.contains("showNotification") && actions.contains("用户名不能为空"));
	}

	@Test
	public void healthCheckLogsInAndValidatesTheApp() throws IOException {
		assertTrue(new StartAllValidate().login(url, "administrator", "local", "local"));
		String token = JSON.parseObject(post("api/upgradeLogin.do", "{\"tenantid\":\"local\",\"accountId\":\"local\"}"))
				.getJSONObject("data").getString("access_token");
		String found = get("healthvalidate/validate.do?appNumber=health", token, 200);
		assertTrue(found, found.contains("\"number\":\"health_svnlogin\"") && found.contains("NameRepair"));
		assertTrue(get("healthvalidate/validate.do?appNumber=nosuchapp", token, 500).contains("nosuchapp"));
	}

	@Test
	public void openApiQueriesRegisteredOperationsOnly() throws IOException {
		String token = JSON.parseObject(post("api/upgradeLogin.do", "{\"tenantid\":\"local\",\"accountId\":\"local\"}"))
				.getJSONObject("data").getString("access_token");
		String rows = get("openapi/bas_uitheme/query.do?select=number,name", token, 200);
		assertTrue(rows, rows.contains("\"count\":1") && rows.contains("[\"default\",\"默认主题\"]"));
		assertTrue(get("openapi/bos_user/query.do?select=number,name", token, 200).contains("接口不存在或者被禁止访问"));
	}

	@Test
	public void translatesKsqlForTheAskedDatabasesOnly() throws IOException {
		post("api/upgradeLogin.do", "{\"tenantid\":\"local\",\"accountId\":\"local\"}");
		assertEquals("To Oracle:<br>&nbsp&nbspselect a&lt;1<br><br>",
				post("form/ksqlTranslate.do?orc=1&pos=-1&mys=-1", "ksql=select a<1"));
	}

	@Test
	public void notificationSentToAUserIsClearedFromTheWeb() throws IOException {
		post("api/upgradeLogin.do", "{\"tenantid\":\"local\",\"accountId\":\"local\"}");
		RequestContext.getOrCreate();
		NotificationFormInfo info = new NotificationFormInfo();
		info.setNotification(new NotificationBody());
		info.getNotification().setAppId("health");
		NotificationServiceHelper.sendNotification(Collections.singletonList("100"), info);
		assertEquals("ignore", info.getNotification().getButtonInfo().get(0).getKey());
		assertEquals(1, NotificationClientCache.getUserAllNotificationFormInfos("100").size());
		post("notification/clearNotifications.do",
				"params=[{\"notificationids\":[\"" + info.getNotification().getNotificationId() + "\"]}]");
		assertTrue(NotificationClientCache.getUserAllNotificationFormInfos("100").isEmpty());
	}

	private static String get(String path, String token, int status) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url + path).openConnection();
		con.setRequestProperty("access_token", token);
		assertEquals(status, con.getResponseCode());
		try (InputStream in = status == 200 ? con.getInputStream() : con.getErrorStream()) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	private static String post(String path, String body) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url + path).openConnection();
		con.setDoOutput(true);
		int eq = body.startsWith("{") ? -1 : body.indexOf('=');
		try (OutputStream out = con.getOutputStream()) {
			out.write((eq < 0 ? body : body.substring(0, eq + 1) + URLEncoder.encode(body.substring(eq + 1), "UTF-8"))
					.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, con.getResponseCode());
		try (InputStream in = con.getInputStream()) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}
}
