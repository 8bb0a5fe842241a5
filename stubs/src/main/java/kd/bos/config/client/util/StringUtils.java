// Stand-in for the platform's configuration-client StringUtils: the non-empty check on text.
package kd.bos.config.client.util;

public class StringUtils {

	private StringUtils() {
	}

	/** True unless null or "". */
	public static boolean isNotEmpty(String s) {
		return s != null && !s.isEmpty();
	}
}
