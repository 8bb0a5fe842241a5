/*
 * Checks that the AI token is fetched from a local HTTP stub once and then reused, and that the
 * request body carries a nonce equal to getSHA256Str of the app id, key and the ts the request
 * itself sent.
 */
package kd.bos.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import kd.bos.param.ParameterCache;

public class AISystemTokenServiceTest {

	@Test
	public void tokenIsAskedForOnceWithTheSignedNonceAndThenKept() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		StringBuilder request = new StringBuilder();
		// Port 0 lets the system pick a free port, which is read back for the server parameter.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/oauth/auth", exchange -> {
			calls.incrementAndGet();
			request.append(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			// The expiry lies a day ahead, so the token is still valid for the second call.
			byte[] body = ("{\"code\":0,\"token\":\"T1\",\"expireTime\":" + (System.currentTimeMillis() + 86400000L) + "}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			Map<String, Object> params = new HashMap<>();
			params.put(AISystemTokenService.AI_SERVER, "http://127.0.0.1:" + server.getAddress().getPort());
			params.put(AISystemTokenService.AI_APPID, "app1");
			params.put(AISystemTokenService.AI_PRIVATE_KEY, "secret");
			ParameterCache.putPublicParameter(params);

			assertEquals("T1", AISystemTokenService.getToken(true));
			assertEquals("T1", AISystemTokenService.getToken(false));
			// The second call must not reach the server.
			assertEquals(1, calls.get());
			// The regex pulls the ts digits out of the body so that the expected nonce can be
			// recomputed from them.
			String ts = request.toString().replaceAll(".*ts=(\\d+).*", "$1");
			assertTrue(request.toString().contains("nonce=" + AISystemTokenService.getSHA256Str("app1", "secret", Long.parseLong(ts))));
		} finally {
			server.stop(0);
			ParameterCache.removeParameter(null, null);
		}
	}
}
