// Stand-in for the platform's EncreptSessionUtils: adds the caller's session to a file URL so the file service can tell whose request it is.
package kd.bos.session;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.bos.context.RequestContext;

public class EncreptSessionUtils {

	private EncreptSessionUtils() {
	}

	public static String encryptSession(String url) {
		RequestContext rc = RequestContext.get();
		String sessionId = rc == null ? null : rc.getGlobalSessionId();
		if (url == null || sessionId == null) {
			return url;
		}
		try {
			return url + (url.contains("?") ? "&" : "?") + "kdedcba=" + URLEncoder.encode(sessionId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
