/*
 * Starts the web server once on a free port and drives it over HTTP as a client would, covering
 * form actions, session rules, metadata, health checks, the open API, print, attachments,
 * notifications and SVN. get sends the access token returned by login() as a header; post sends no
 * token, so it carries only the cookies that the default CookieManager kept from earlier calls in
 * the same test, and newClient replaces that store before each test. Several tests prepare state
 * in this JVM first, through the database, caches, request context and session manager, and then
 * reach it over HTTP. The server is stopped once after the last test.
 */
package kd.bos.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.health.run.StartAllValidate;
import kd.bos.login.CacheLoginData;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.export.ReportExportDataTaskTest;
import kd.bos.notification.NotificationBody;
import kd.bos.notification.NotificationClientCache;
import kd.bos.notification.NotificationFormInfo;
import kd.bos.param.ParameterCache;
import kd.bos.report.ReportShowParameter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.notification.NotificationServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.EncryptUtils;

/** The started program: the seeded form opened and sent a click through the web actions, and the health check. */
public class WebServerTest {

	/**
	 * A fresh folder per test for SVN repositories and working copies; JUnit deletes it
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by every test: set once in start, stopped in stop.
	 */
	private static Server server;
	/**
	 * Base address ending in a slash; each request path is appended to it, and links the server
	 * hands back are checked against it.
	 */
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the connector pick a free port; the real port is read from the first
		// connector after start, which is why url is built only here.
		server = WebServer.start(0);
		url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	/** Each test is a new client, without the session cookies of the one before. */
	@Before
	public void newClient() {
		// CookieHandler.setDefault is process-wide, so every HttpURLConnection opened afterwards,
		// by get, post or upload, shares this one store.
		CookieHandler.setDefault(new CookieManager());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void opensSeededFormAndRunsItsPlugin() throws IOException {
		// a form that doesn't let guests in, and params that are not JSON, answer a caller without a session 401
		post("form/getConfig.do", "params={\"formId\":\"demo_bill1\"}", 401);
		post("form/getConfig.do", "params=loadData", 401);
		// A guest form answers without a session; its config gives the app id and the pageId that
		// the action calls below must name.
		JSONObject config = JSON.parseObject(post("form/getConfig.do", "params={\"formId\":\"health_svnlogin\"}"));
		assertEquals("health", config.getString("appId"));
		assertEquals("SVN登录（健康检查）", config.getJSONObject("caption").getString("zh_CN"));
		String page = "form/batchInvokeAction.do?appId=health&pageId=" + config.getString("pageId");
		// The click is sent after loadData on the same pageId; with empty post data the plugin's
		// answer must carry a notification that the user name is empty.
		post(page, "params=[{\"key\":\"\",\"methodName\":\"loadData\",\"args\":[],\"postData\":[]}]");
		String actions = post(page, "params=[{\"key\":\"btnok\",\"methodName\":\"click\",\"args\":[],\"postData\":[{},[]]}]");
		assertTrue(actions, actions.contains("showNotification") && actions.contains("用户名不能为空"));
		// a form that does not exist answers the page-not-found page, which lets the guest in
		assertEquals("error_404", JSON.parseObject(post("form/getConfig.do", "params={\"formId\":\"nosuchform\"}")).getString("formId"));
	}

	/**
	 * A page opened in another session asks a logged-in web client to log in again and tells a mobile one it is
	 * refreshed; a caller without a login (no session, or the guest's) is refused, even naming a guest form, so no
	 * prompt's OK (afterConfirm loginout) hands it the page's session and it releases no page of that session.
	 */
	@Test
	public void aPageOfAnotherSessionAnswersByTheClientLoggedInFrom() throws IOException {
		// Shows demo_bill1 under a context of its own with another global session id, then resets
		// the session manager and puts the test's context back, so the page belongs to a session
		// the HTTP client never had.
		RequestContext test = RequestContext.getOrCreate();
		RequestContext.set(new RequestContext());
		RequestContext.get().setAccountId("local");
		RequestContext.get().setGlobalSessionId("an earlier session");
		BillShowParameter bill = new BillShowParameter();
		bill.setFormId("demo_bill1");
		String page = "form/batchInvokeAction.do?pageId=" + FormFixture.show(bill).getPageId();
		SessionManager.reset();
		RequestContext.set(test);
		String load = "params=[{\"key\":\"\",\"methodName\":\"loadData\",\"args\":[],\"postData\":[]}]";
		// The root page id is the text after the first '=', which is the pageId of the page path.
		String release = "form/releaseRootPage.do?rootpage=" + page.substring(page.indexOf('=') + 1);
		// Three calls with no session at all, all refused with 401.
		post(page, load, 401);
		post(page, "params={\"formId\":\"health_svnlogin\",\"methodName\":\"afterConfirm\",\"args\":[\"loginout\"]}", 401);
		post(release, "params={\"formId\":\"health_svnlogin\"}", 401);
		// Opening a guest form gives this client the guest's session; the same three calls must
		// still answer 401.
		post("form/getConfig.do", "params={\"formId\":\"health_svnlogin\"}");
		post(page, "params=[{\"key\":\"\",\"methodName\":\"afterConfirm\",\"args\":[\"loginout\"],\"postData\":[]}]", 401);
		post(release, "params={\"formId\":\"health_svnlogin\"}", 401);
		// After a real login the client's session differs from the page's: a web client is asked
		// to log in again, and one logged in as mobile is told the form will refresh.
		post("api/upgradeLogin.do", "{\"tenantid\":\"local\",\"accountId\":\"local\"}");
		assertTrue(post(page, load).contains("长时间未操作，请重新登录"));
		post("api/upgradeLogin.do", "{\"tenantid\":\"local\",\"accountId\":\"local\",\"client\":\"mobile\"}");
		assertTrue(post(page, load).contains("会话已发生改变，表单将刷新"));
	}

	/**
	 * The client metadata of a shipped bill gives its fields and its entry's columns their captions; a custom control
	 * asks for the version of its scheme.
	 */
	@Test
	public void clientMetadataOfAShippedBillCaptionsItsFields() throws IOException {
		String token = login();
		// billno must carry its caption right before its id, and the qty entry column both a
		// caption and a header.
		String meta = get("form/getMetadata.do?fid=demo_bill1", token, 200);
		assertTrue(meta, meta.contains("\"caption\":{\"zh_CN\":\"单据编号\"},\"id\":\"billno\""));
		assertTrue(meta, meta.contains("\"caption\":{\"zh_CN\":\"数量\"},\"header\":{\"zh_CN\":\"数量\"},\"id\":\"qty\""));
		// the version of a custom control's scheme, empty for a scheme that does not exist
		DB.execute(DBRoute.basedata, "MERGE INTO t_ide_controlschema (fid, fschemaid, fversion) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 7201L, "ws_scheme", "3" });
		assertEquals("3", get("form/getCustomCtlVersion.do?schemaId=ws_scheme", token, 200));
		assertEquals("", get("form/getCustomCtlVersion.do?schemaId=nosuchscheme", token, 200));
	}

	@Test
	public void healthCheckLogsInAndValidatesTheApp() throws IOException {
		// The health checker's own login client against this server as administrator.
		assertTrue(new StartAllValidate().login(url, "administrator", "local", "local"));
		String token = login();
		// The health app's findings list its form health_svnlogin and a NameRepair finding.
		String found = get("healthvalidate/validate.do?appNumber=health", token, 200);
		assertTrue(found, found.contains("\"number\":\"health_svnlogin\"") && found.contains("NameRepair"));
		// Every form of the sample app has its name row: its findings come back, the field rule's among them.
		found = get("healthvalidate/validate.do?appNumber=demo", token, 200);
		assertTrue(found, found.contains("\"number\":\"demo_showpara\"") && found.contains("FieldRemoveRepair"));
		// An unknown app answers 500 with the app number in the body.
		assertTrue(get("healthvalidate/validate.do?appNumber=nosuchapp", token, 500).contains("nosuchapp"));
	}

	@Test
	public void openApiQueriesRegisteredOperationsOnly() throws IOException {
		String token = login();
		// bas_uitheme's query answers one row of number and name; bos_user's answers 200 but with
		// the message that the interface does not exist or is forbidden.
		String rows = get("openapi/bas_uitheme/query.do?select=number,name", token, 200);
		assertTrue(rows, rows.contains("\"count\":1") && rows.contains("[\"default\",\"默认主题\"]"));
		assertTrue(get("openapi/bos_user/query.do?select=number,name", token, 200).contains("接口不存在或者被禁止访问"));
	}

	@Test
	public void translatesKsqlForTheAskedDatabasesOnlyOrTellsItCannot() throws IOException {
		post("api/upgradeLogin.do", "{\"tenantid\":\"local\",\"accountId\":\"local\"}");
		// orc=1 with -1 for the other two flags asks for one target only, so one block comes back;
		// the body goes out as ksql=select+a%3C1 and the answer HTML-escapes the less-than sign. A
		// blank ksql gives the fixed error text.
		assertEquals("To Oracle:<br>&nbsp&nbspselect a&lt;1<br><br>",
				post("form/ksqlTranslate.do?orc=1&pos=-1&mys=-1", "ksql=select a<1"));
		assertEquals("Sorry,Translate Error!", post("form/ksqlTranslate.do?orc=1&pos=-1&mys=-1", "ksql= "));
	}

	@Test
	public void notificationSentToAUserIsClearedFromTheWeb() throws IOException {
		post("api/upgradeLogin.do", "{\"tenantid\":\"local\",\"accountId\":\"local\"}");
		// Makes sure this thread has a request context before the helper sends.
		RequestContext.getOrCreate();
		NotificationFormInfo info = new NotificationFormInfo();
		info.setNotification(new NotificationBody());
		info.getNotification().setAppId("health");
		// Sent to user 100; the helper must give the notification an ignore button as its first
		// button.
		NotificationServiceHelper.sendNotification(Collections.singletonList("100"), info);
		assertEquals("ignore", info.getNotification().getButtonInfo().get(0).getKey());
		assertEquals(1, NotificationClientCache.getUserAllNotificationFormInfos("100").size());
		// The post names the id the send assigned; afterwards user 100 has no notification left in
		// the client cache.
		post("notification/clearNotifications.do",
				"params=[{\"notificationids\":[\"" + info.getNotification().getNotificationId() + "\"]}]");
		assertTrue(NotificationClientCache.getUserAllNotificationFormInfos("100").isEmpty());
	}

	@Test
	public void printDataSourceCacheIsClearedForTheGivenKeysOnly() throws IOException {
		String token = login();
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		// Four fields in group PrtDsGroup; clearing keys a and b must remove a_ds, a_refds and
		// b_ds and leave only c_ds.
		for (String field : new String[] { "a_ds", "a_refds", "b_ds", "c_ds" }) {
			cache.put("PrtDsGroup", field, "data");
		}
		String path = "print/download.do?downloadType=clearCache&cacheKey=a,b&cacheGroup=";
		// An unknown group is answered with a message, still with status 200.
		assertEquals("param of cacheGroup is unknow", get(path + "Other", token, 200));
		assertEquals("cache clear success. ", get(path + "PrtDsGroup", token, 200));
		assertEquals(Collections.singletonList("c_ds"), cache.getKeys("PrtDsGroup"));
	}

	@Test
	public void printTemplatePictureIsUploadedDownloadedAndDeleted() throws IOException {
		String token = login();
		// A .txt upload is answered with status 0; a .png gets a resource id.
		assertEquals("0", upload("notes.txt").getString("status"));
		String rcId = upload("logo.png").getString("rcId");
		// Fetched without a token: the download answers the stored bytes as image/png with an
		// expiry later than now.
		HttpURLConnection download = (HttpURLConnection) new URL(url + "print/download.do?rcId=" + rcId).openConnection();
		assertTrue(download.getContentType().startsWith("image/png"));
		assertTrue(download.getExpiration() > System.currentTimeMillis());
		assertEquals("picture", IOUtils.toString(download.getInputStream(), StandardCharsets.UTF_8));
		// Deleting answers status 1, after which the download answers a file-not-found message
		// with status 200.
		assertEquals("1", JSON.parseObject(post("print/deleteFile.do?rcId=" + rcId, "")).getString("status"));
		assertTrue(get("print/download.do?rcId=" + rcId, token, 200).contains("文件不存在"));
	}

	/** The export that a report's toolbar starts downloads, by the link its progress page gives, from this server. */
	@Test
	public void aReportsExportLinkDownloadsFromThisServer() throws Exception {
		DB.execute(DBRoute.basedata, "MERGE INTO t_opf_target (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 5161L, "RX-2" });
		ReportShowParameter parameter = new ReportShowParameter();
		parameter.setFormId("opf_report");
		IFormView report = FormFixture.show(parameter);
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "bar_exportexcel");
		item.put("operationKey", "exportexcel");
		// Clicking the toolbar's export item first asks for confirmation.
		String confirm = FormFixture.invoke(report, "toolbarap", "itemClick", item);
		assertTrue(confirm, confirm.contains("确认是否引出"));
		// the progress page that a confirmed export opens (refused by the licence check, behind which the test runs)
		Map<String, Object> params = new HashMap<>();
		params.put("entitynumber", "opf_report");
		params.put("entityname", "opf_report");
		IFormView progress = FormFixture.dialog(report, "bos_reportexportprogress", null, params);
		FormFixture.invoke(progress, "progressbarap", "onProgress");
		// The progress page keeps the export task id in its page cache;
		// ReportExportDataTaskTest.ended gives the finished TaskInfo, whose data JSON holds
		// downloadurl.
		TaskInfo task = ReportExportDataTaskTest.ended(FormFixture.current(progress).getPageCache().get("export_taskid"));
		String link = JSON.parseObject(task.getData()).getString("downloadurl");
		// The link must be absolute on this server's base URL; its path part is fetched with a
		// fresh login's token and must answer 200.
		assertTrue(link, link.startsWith(url));
		get(link.substring(url.length()), login(), 200);
	}

	/** A picture of a print template sent as the print designer sends it. */
	private static JSONObject upload(String fileName) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url + "print/upload.do?printtplid=tpl1").openConnection();
		con.setDoOutput(true);
		// The boundary "part" declared here matches the delimiters in the body; the one part is a
		// field named file whose content is the seven characters "picture", which is what the
		// download later returns.
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
		try (OutputStream out = con.getOutputStream()) {
			out.write(("--part\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
					+ "\"\r\n\r\npicture\r\n--part--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// Sends no access token, only what the default cookie store holds.
		return JSON.parseObject(IOUtils.toString(con.getInputStream(), StandardCharsets.UTF_8));
	}

	@Test
	public void attachmentSavedFromItsUploadIsDownloadedAndPreviewedByItsLinks() throws IOException {
		String token = login();
		// Saves "hello" to user 37001's attachment panel; the file id is URL-encoded before the
		// link builders get it.
		DynamicObject saved = attach("notes.txt", "hello".getBytes(StandardCharsets.UTF_8), "37001");
		String path = URLEncoder.encode(saved.getString("FFileId"), "UTF-8");

		// Fetched without a token, the full link answers the content as an attachment with an
		// encoded filename* parameter; the preview link answers it inline as text/plain.
		HttpURLConnection download = (HttpURLConnection) new URL(UrlService.getAttachmentFullUrl(path)).openConnection();
		assertEquals("attachment;filename*=UTF-8''notes.txt", download.getHeaderField("Content-Disposition"));
		assertEquals("hello", IOUtils.toString(download.getInputStream(), StandardCharsets.UTF_8));
		HttpURLConnection preview = (HttpURLConnection) new URL(UrlService.getAttachmentPreviewUrl(path)).openConnection();
		assertTrue(preview.getContentType().startsWith("text/plain"));
		assertTrue(preview.getHeaderField("Content-Disposition").startsWith("inline"));
		// By attachment id the same content comes back, while the other encoded id answers 404.
		assertEquals("hello", get("attachment/download.do?attachId=" + saved.getPkValue(), token, 200));
		get("attachment/download.do?attachId=MTAwMUBib3NfaW1wb3J0bG9n", token, 404);
		// the error file of an import log, by the id that the log's page links it with
		String errFile = FileServiceFactory.getAttachmentFileService().upload(new FileItem("err.xlsx", "/import/wst/err.xlsx",
				new ByteArrayInputStream("bad rows".getBytes(StandardCharsets.UTF_8))));
		// Import log row 1002 records the uploaded path as its errFile, and the download with a=t
		// answers that file's bytes.
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_importlog (fid, fdata) KEY (fid) VALUES (?, ?)",
				new Object[] { 1002, "{\"info\":{\"a\":{\"srcFile\":\"/import/wst/a.xlsx\",\"errFile\":\"" + errFile + "\"}}}" });
		assertEquals("bad rows", get("attachment/download.do?attachId=MTAwMkBib3NfaW1wb3J0bG9n&a=t", token, 200));
		get("attachment/preview.do?path=%2Fno%2Fsuch.txt", token, 404);
	}

	@Test
	public void aBillSharedFromItsToolbarLinksTheAddressItWasOpenedAt() throws Exception {
		String token = login();
		// A fresh RSA private key, Base64-encoded, and an Eid are cached as account local's login
		// data; the share action must hand that Eid back.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		Map<String, String> tenant = new HashMap<>();
		tenant.put("Eid", "wst_eid");
		tenant.put("KeyData", Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded()));
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("login").put(CacheLoginData.getType4YzjEKey("local"), tenant);
		// the bill's page in the session, as the form service keeps it once the licence check let it in
		RequestContext test = RequestContext.getOrCreate();
		RequestContext.set(new RequestContext());
		RequestContext.get().setAccountId("local");
		RequestContext.get().setGlobalSessionId(token);
		SessionManager.reset();
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("botp_srcbill");
		// The parameter, after createClientConfig, is stored as text in its page's cache under
		// FormShowParameter's simple name and committed, in a session whose global id is the
		// test's access token.
		parameter.createClientConfig(new HashMap<>());
		SessionManager.getCurrent().getPageCache(parameter.getPageId()).put(FormShowParameter.class.getSimpleName(), parameter.toString());
		SessionManager.getCurrent().commitCache();
		// Resetting and restoring the test's context leave this thread as before, so the HTTP
		// calls below meet the stored page only through the server.
		SessionManager.reset();
		RequestContext.set(test);

		String page = "form/batchInvokeAction.do?pageId=" + parameter.getPageId();
		post(page, "params=[{\"key\":\"\",\"methodName\":\"loadData\",\"args\":[],\"postData\":[]}]");
		// Clicking the cooperation item must answer a share action carrying the cached Eid and an
		// open link built on this server's URL for botp_srcbill.
		String actions = post(page, "params=[{\"key\":\"tbmain\",\"methodName\":\"itemClick\",\"args\":[{\"itemKey\":"
				+ "\"bar_cooperation\",\"operationKey\":\"cooperation\"}],\"postData\":[{},[]]}]");
		assertTrue(actions, actions.contains("shareToYZJ_PC") && actions.contains("wst_eid")
				&& actions.contains(url + "integration/yzjShareOpen.do?formId=botp_srcbill"));
	}

	@Test
	public void pictureOverTheLimitIsStoredSmaller() throws IOException {
		login();
		BufferedImage noise = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		// Random colours from fixed seed 37 give a PNG that compresses badly, the same on every
		// run, so it stays above 20 KB.
		Random random = new Random(37);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				noise.setRGB(x, y, random.nextInt());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(noise, "png", png);
		// compresspicsize is set to 20 and restored in finally; the assertions read it as
		// kilobytes, 20 * 1024 = 20480 bytes.
		Map<String, Object> before = ParameterCache.getPublicParameter();
		ParameterCache.putPublicParameter(Collections.singletonMap("compresspicsize", 20));
		try {
			String path = URLEncoder.encode(attach("noise.png", png.toByteArray(), "37002").getString("FFileId"), "UTF-8");
			URLConnection con = new URL(UrlService.getAttachmentFullUrl(path)).openConnection();
			byte[] stored = IOUtils.toByteArray(con.getInputStream());
			assertEquals("image/png", con.getContentType());
			// The original must be over the limit and the stored file within it, and narrower than
			// 200 pixels, so the picture was scaled and not only re-encoded.
			assertTrue(png.size() > 20 * 1024 && stored.length <= 20 * 1024);
			assertTrue(ImageIO.read(new ByteArrayInputStream(stored)).getWidth() < 200);
		} finally {
			ParameterCache.putPublicParameter(before);
		}
	}

	/** A file uploaded to a page (kept as a temporary file, whose link shows it) saved to the attachment panel of a user. */
	private static DynamicObject attach(String name, byte[] content, String userId) throws IOException {
		RequestContext.getOrCreate().setUserId("1");
		// The temp file's link is relative; swapping download.do for preview.do must still give
		// back every byte.
		String upload = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(name,
				new ByteArrayInputStream(content), 60);
		assertEquals(content.length, IOUtils.toByteArray(new URL(url + upload.replace("download.do", "preview.do"))).length);
		Map<String, Object> attachment = new HashMap<>();
		// uid is built from the user id, so the two callers use different uids.
		attachment.put("uid", "wst-" + userId);
		attachment.put("name", name);
		attachment.put("size", content.length);
		attachment.put("url", upload);
		// Saves to the attachmentpanel of bos_user row userId in app bos and returns the first
		// saved row.
		return AttachmentServiceHelper.saveTempAttachments("bos_user", userId, "bos",
				Collections.singletonMap("attachmentpanel", Collections.singletonList(attachment))).get(0);
	}

	@Test
	public void svnDiffShowsTheFileAtBothRevisions() throws Exception {
		String token = login();
		// A local repository in the temporary folder, checked out to wc; p1.dym is committed
		// twice, v1 then v2, so revision 1 holds v1 and head holds v2.
		SVNURL repo = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("repo"), true, false);
		SVNClientManager svn = SVNClientManager.newInstance();
		File wc = tmp.newFolder("wc");
		svn.getUpdateClient().doCheckout(repo, wc, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false);
		File page = new File(wc, "metadata/p1.dym");
		for (String content : new String[] { "v1", "v2" }) {
			page.getParentFile().mkdirs();
			FileUtils.writeStringToFile(page, content, StandardCharsets.UTF_8);
			svn.getWCClient().doAdd(wc, true, false, false, SVNDepth.INFINITY, false, false);
			svn.getCommitClient().doCommit(new File[] { wc }, false, content, null, null, false, false, SVNDepth.INFINITY);
		}
		// The designer's SVN login is cached before the server reaches the repository.
		svnLogin();
		// oldversion=1 comes back as the local side and head as the repository side.
		JSONObject diff = JSON.parseObject(get("svn/getScriptContent.do?type=apage&filename=p1.dym&oldversion=1&newversion=head"
				+ "&svnpath=" + URLEncoder.encode(repo.toString(), "UTF-8"), token, 200));
		assertEquals("v1", diff.getString("localecontent"));
		assertEquals("v2", diff.getString("svncontent"));
	}

	@Test
	public void svnSubmitsTheSeededPageAndUpdatesItFromTheRepository() throws Exception {
		String token = login();
		SVNURL repo = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("repo"), true, false);
		SVNClientManager svn = SVNClientManager.newInstance();
		// The metadata folder is made in the repository, and the health app's SVN path is pointed
		// at the repository before submitting.
		svn.getCommitClient().doMkDir(new SVNURL[] { repo.appendPath("metadata", false) }, "metadata");
		DB.update(DBRoute.meta, "UPDATE T_META_BIZAPP SET FSVNPATH = ? WHERE FID = ?", new Object[] { repo.toString(), "health" });
		svnLogin();
		String page = "id=health_svnlogin&type=page&svnpath=" + URLEncoder.encode(repo.toString(), "UTF-8");
		String diff = "svn/getScriptContent.do?oldversion=locale&newversion=head&" + page;
		// The local side of the diff, with locale as old version, is the page's current design
		// text; submitting it adds health_svnlogin.dym.
		String local = JSON.parseObject(get(diff, token, 200)).getJSONArray("localecontent").getJSONObject(0).getString("filecontent");
		assertTrue(post("svn/submitToSvn.do?filename=health_svnlogin.dym&annotation=add&" + page, "content=" + local)
				.contains("\"success\":true"));
		// A separate checkout commits a copy with one caption text changed, so the repository head
		// now differs from the database.
		File wc = tmp.newFolder("wc");
		svn.getUpdateClient().doCheckout(repo.appendPath("metadata", false), wc, SVNRevision.HEAD, SVNRevision.HEAD,
				SVNDepth.INFINITY, false);
		FileUtils.writeStringToFile(new File(wc, "health_svnlogin.dym"), local.replace("提交说明", "提交备注"), StandardCharsets.UTF_8);
		svn.getCommitClient().doCommit(new File[] { wc }, false, "label", null, null, false, false, SVNDepth.INFINITY);
		String head = JSON.parseObject(get(diff, token, 200)).getJSONArray("svncontent").getJSONObject(0).getString("filecontent");
		// Updating to the head content writes it into the page's FDATA, which must now hold the
		// changed text.
		assertTrue(post("svn/updateToLocale.do?" + page, "content=" + head).contains("\"success\":true"));
		assertTrue(DB.query(DBRoute.meta, "SELECT FDATA FROM T_META_FORMDESIGN WHERE FID = ?", new Object[] { "health_svnlogin" },
				rs -> rs.next() && rs.getString(1).contains("提交备注")));
		// Puts the original design back so later tests see the seeded page unchanged; its answer
		// is not checked.
		post("svn/updateToLocale.do?" + page, "content=" + local);
	}

	@Test
	public void printDesignerGetsThePrintModel() throws IOException {
		String token = login();
		JSONObject model = JSON.parseObject(get("print/getDomainModel.do", token, 200));
		assertEquals("PrintModel", model.getString("Id"));
		// Index 3 is zero-based: the fourth category must be Print, and its fourth element type
		// DataGrid in the print control package.
		JSONObject print = model.getJSONArray("Categories").getJSONObject(3);
		assertEquals("Print", print.getString("Id"));
		JSONObject grid = print.getJSONArray("ElementTypes").getJSONObject(3);
		assertEquals("DataGrid", grid.getString("Id"));
		assertEquals("kd.bos.metadata.print.control", grid.getString("PackageName"));
	}

	/** The print preview's PDF is sent from a file link of this server, and from no other server. */
	@Test
	public void printOpenSendsAFileOfThisServerOnly() throws IOException {
		String token = login();
		byte[] pdf = "%PDF-1.4".getBytes(StandardCharsets.UTF_8);
		String link = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("bill.pdf", new ByteArrayInputStream(pdf), 60);
		// The temp file's id is everything after "id=" in its link.
		String open = "print/open.do?id=" + link.substring(link.indexOf("id=") + 3) + "&url=";
		// The url parameter points at this server's temp file download with the token, and the
		// reply must be the stored PDF bytes.
		assertEquals("%PDF-1.4", get(open + URLEncoder.encode(url + "tempfile/download.do?configKey=tempfile&access_token=" + token, "UTF-8"), token, 200));
		// A second HTTP server on another free port answers the same bytes for any path; fetched
		// through print/open the reply must not contain them.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, pdf.length);
			exchange.getResponseBody().write(pdf);
			exchange.close();
		});
		other.start();
		try {
			String reply = get(open + URLEncoder.encode("http://127.0.0.1:" + other.getAddress().getPort() + "/bill.pdf?configKey=tempfile", "UTF-8"), token, 200);
			assertFalse(reply, reply.contains("%PDF"));
		} finally {
			other.stop(0);
		}
	}

	/** Logs in as the upgrade user and returns the access token. */
	private static String login() throws IOException {
		// The token sits at data.access_token of the JSON answer.
		return JSON.parseObject(post("api/upgradeLogin.do", "{\"tenantid\":\"local\",\"accountId\":\"local\"}"))
				.getJSONObject("data").getString("access_token");
	}

	/** The SVN login of the user of login() (administrator, id 100), kept as the designer's SVN login keeps it. */
	private static void svnLogin() {
		DistributeSessionlessCache login = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("SVN_LOGININFO");
		login.put("username_100", "dev");
		// Keys carry user id 100; the password goes in encrypted by EncryptUtils.
		login.put("password_100", EncryptUtils.encrypt("secret"));
	}

	private static String get(String path, String token, int status) throws IOException {
		// Sends the token as a header, asserts the status, then reads the body from the error
		// stream for any status but 200, since getInputStream throws on error statuses.
		HttpURLConnection con = (HttpURLConnection) new URL(url + path).openConnection();
		con.setRequestProperty("access_token", token);
		assertEquals(status, con.getResponseCode());
		try (InputStream in = status == 200 ? con.getInputStream() : con.getErrorStream()) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	private static String post(String path, String body) throws IOException {
		return post(path, body, 200);
	}

	private static String post(String path, String body, int status) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url + path).openConnection();
		con.setDoOutput(true);
		// A body starting with { is JSON and sent as is; otherwise everything after the first '='
		// is URL-encoded, so "ksql=select a<1" goes out as "ksql=select+a%3C1" and a JSON value in
		// params stays intact. An empty body has no '=' and is sent unchanged; with no
		// Content-Type set, the connection sends its form-urlencoded default.
		int eq = body.startsWith("{") ? -1 : body.indexOf('=');
		try (OutputStream out = con.getOutputStream()) {
			out.write((eq < 0 ? body : body.substring(0, eq + 1) + URLEncoder.encode(body.substring(eq + 1), "UTF-8"))
					.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(status, con.getResponseCode());
		try (InputStream in = status == 200 ? con.getInputStream() : con.getErrorStream()) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}
}
