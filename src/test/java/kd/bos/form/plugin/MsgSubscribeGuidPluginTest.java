/*
 * Tests the subscription guide and card pages. The first test seeds two public accounts into
 * t_msg_subentry and shows the guide. Advancing with no account picked gives a prompt; then the
 * test picks, names and enables an account and reads the stored card back through card(). The
 * second test runs a local HttpServer as the chat host, puts tenant data with a freshly generated
 * RSA private key into the login cache, and points the host system property at the server. It then
 * shows the card page for a user who has no card.
 */
package kd.bos.form.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.login.CacheLoginData;

/**
 * The subscription guide keeps the user's card: the public account chosen (not another of the list), its name and
 * how many messages it shows, by default 3; picked again, the card is changed. A user without a card is shown the
 * messages of the first account that the chat host lists for the user.
 */
public class MsgSubscribeGuidPluginTest {

	@Test
	public void theChosenAccountIsKeptAsTheUsersCard() {
		RequestContext.getOrCreate().setUserId("1");
		// The entry ids 31910 and 31911 come back from card() as fsubnumid for PUB6 and PUB7.
		DB.execute(DBRoute.basedata, "MERGE INTO t_msg_subentry KEY (fentryid) VALUES (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?)",
				new Object[] { 31910, 1, 0, "PUB6", "Orders", "", 31911, 1, 1, "PUB7", "News", "" });
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bd_subscribeguide");
		IFormView view = FormFixture.show(parameter);
		// invoke returns the actions sent back as text, so the prompt asking for an account can be
		// found in it.
		String actions = FormFixture.invoke(view, "btnnext1", "click");
		assertTrue(actions, actions.contains("请选择一个订阅号"));

		view = FormFixture.current(view);
		view.getModel().setValue("fpubid", "PUB7");
		view.getModel().setValue("fcarname", "My news");
		view.getModel().setValue("chkenable", true);
		FormFixture.invoke(view, "btnnext1", "click");

		// card() joins fsubnumid, fmsgqty, fisrolling and fname with slashes: 31911 is PUB7's
		// entry, 3 the default count, and 1 matches the ticked chkenable.
		assertEquals("31911/3/1/My news", card());

		// the guide again, another account picked: the user's card is changed to it
		parameter = new FormShowParameter();
		parameter.setFormId("bd_subscribeguide");
		// chkenable is not given this time, and the card's third part reads 0.
		FormFixture.enter(FormFixture.show(parameter), "btnnext1", "click", "fpubid", "PUB6", "fcarname", "My orders");
		assertEquals("31910/3/0/My orders", card());
	}

	@Test
	public void aUserWithoutACardIsShownTheMessagesOfTheFirstListedAccount() throws Exception {
		RequestContext.getOrCreate().setUserId("31921");
		StringBuilder asked = new StringBuilder();
		// Port 0 lets the system pick a free port, which is read back from getAddress to build the
		// host URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/imsdk/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String reply = "{\"data\":\"T1\"}";
			// The account list returns PUB8 first. Any other path under /imsdk/ gets the plain
			// reply set above.
			if (path.endsWith("findSsbMsgPub.do")) {
				reply = "[{\"pubid\":\"PUB8\",\"pubname\":\"Sales\",\"photourl\":\"\"},{\"pubid\":\"PUB9\",\"pubname\":\"News\",\"photourl\":\"\"}]";
			} else if (path.endsWith("msglist.do")) {
				// The \A delimiter reads the whole body as one token; it is kept so the test can
				// check which account the message list asked for.
				asked.append(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
				reply = "{\"data\":{\"list\":[{\"msgType\":\"6\",\"content\":\"Sales up\",\"sendTime\":\"2024-05-06 10:00:00\","
						+ "\"param\":{\"list\":[{\"name\":\"http://img/1.png\",\"url\":\"http://news/1\"}]}}]}}";
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		Map<String, String> tenant = new HashMap<>();
		tenant.put("Eid", "ms_eid");
		tenant.put("KeyData", Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded()));
		// The tenant map goes under the key of the current account in the login cache, where the
		// card page is expected to find its Eid and KeyData.
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("login").put(CacheLoginData.getType4YzjEKey(CacheKeyUtil.getAcctId()), tenant);
		System.setProperty("YunZhiJiaAppHost", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("bd_subscribecard");
			IFormView view = FormFixture.show(parameter);

			// The message list was asked for the first listed account, PUB8, sent as userId.
			assertTrue(asked.toString(), asked.toString().contains("\"userId\":\"PUB8\""));
			// The url of the first message's first item ends up in the page cache under
			// lbldetail1.
			assertEquals("http://news/1", view.getPageCache().get("lbldetail1"));
		} finally {
			// The finally block clears the property and stops the server even when an assertion
			// fails, so later tests are not pointed at a stopped host.
			System.clearProperty("YunZhiJiaAppHost");
			server.stop(0);
		}
	}

	private static String card() {
		// Reads user 1's card and gives null when there is no row; otherwise it gives the four
		// columns joined by slashes.
		return DB.query(DBRoute.basedata, "SELECT fsubnumid, fmsgqty, fisrolling, fname FROM t_msg_guid WHERE fuserid = ?",
				new Object[] { "1" }, rs -> rs.next() ? rs.getString(1) + "/" + rs.getString(2) + "/" + rs.getString(3) + "/" + rs.getString(4) : null);
	}
}
