// Stand-in for the platform's SessionKeys: the name of the cookie that holds a tenant's global session id.
package kd.bos.session;

public class SessionKeys {

	private static final String GLOBAL_SESSION_COOKIE = "kdservice-sessionid";

	private SessionKeys() {
	}

	public static String getGlobalCookieSessionkey(String tenantId) {
		return tenantId == null ? GLOBAL_SESSION_COOKIE : GLOBAL_SESSION_COOKIE + "-" + tenantId;
	}
}
