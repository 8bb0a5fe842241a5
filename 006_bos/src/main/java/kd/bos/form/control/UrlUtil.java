package kd.bos.form.control;

/**
 * Reads the parameters of a URL's query.
 */
public class UrlUtil {

	private UrlUtil() {
	}

	/**
	 * The value of the parameter as written in the URL (still encoded); empty when the URL has no
	 * such parameter. For example "a.do?x=1&path=%2Fp" gives "%2Fp" for "path".
	 */
	public static String getParam(String url, String name) {
		int start = url == null || name == null ? -1 : url.indexOf('?');
		if (start < 0) {
			return "";
		}
		int end = url.indexOf('#', start);
		String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (name.equals(key)) {
				return eq < 0 ? "" : pair.substring(eq + 1);
			}
		}
		return "";
	}
}
