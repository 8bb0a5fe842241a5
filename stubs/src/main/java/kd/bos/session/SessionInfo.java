// Stand-in for the platform's SessionInfo: a logged-in global session and its user.
package kd.bos.session;

public class SessionInfo {

	private final String gloableSessionId;
	private final String userId;

	public SessionInfo(String gloableSessionId, String userId) {
		this.gloableSessionId = gloableSessionId;
		this.userId = userId;
	}

	public String getGloableSessionId() {
		return gloableSessionId;
	}

	public String getUserId() {
		return userId;
	}
}
