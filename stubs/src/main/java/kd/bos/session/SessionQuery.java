// Stand-in for the platform's SessionQuery: the sessions of an account, from the "accountId" and "userId" attributes the login puts into each session.
package kd.bos.session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SessionQuery {

	private SessionQuery() {
	}

	public static List<SessionInfo> getUserSessions(String accountId) {
		List<SessionInfo> sessions = new ArrayList<>();
		for (Map.Entry<String, SessionDAO> entry : SessionDAOFactory.getSessions().entrySet()) {
			String userId = entry.getValue().getAttribute("userId");
			if (userId != null && accountId != null && accountId.equals(entry.getValue().getAttribute("accountId"))) {
				sessions.add(new SessionInfo(entry.getKey(), userId));
			}
		}
		return sessions;
	}
}
