// Stand-in for the platform's SessionDAOFactory: one in-memory SessionDAO per global session id.
package kd.bos.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionDAOFactory {

	private static final Map<String, SessionDAO> SESSIONS = new ConcurrentHashMap<>();

	private SessionDAOFactory() {
	}

	/** Every session kept so far, by global session id. */
	static Map<String, SessionDAO> getSessions() {
		return SESSIONS;
	}

	public static SessionDAO getSessionDAO(String sessionId) {
		return SESSIONS.computeIfAbsent(sessionId == null ? "" : sessionId, id -> new SessionDAO());
	}
}
