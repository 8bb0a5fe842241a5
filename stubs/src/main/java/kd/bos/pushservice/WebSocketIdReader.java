// Stand-in for the platform's WebSocketIdReader: the web socket connections of a session; no push server runs here, so no session holds any.
package kd.bos.pushservice;

import java.util.ArrayList;
import java.util.List;

public class WebSocketIdReader {

	private WebSocketIdReader() {
	}

	/**
	 * The ids of the web socket connections the session holds in the account.
	 */
	public static List<String> getWebSocketIds(String accountId, String sessionId) {
		return new ArrayList<>();
	}
}
