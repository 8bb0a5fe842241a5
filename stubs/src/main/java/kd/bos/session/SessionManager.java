// Stand-in for the platform's session SessionManager: switches the organisation of the current session (its "orgId" attribute and the request's org).
package kd.bos.session;

import kd.bos.context.RequestContext;

public class SessionManager {

	private SessionManager() {
	}

	public static void editOrgSession(String orgId) {
		RequestContext rc = RequestContext.get();
		SessionDAOFactory.getSessionDAO(rc.getGlobalSessionId()).setAttribute("orgId", orgId);
		rc.setOrgId(Long.parseLong(orgId));
	}
}
