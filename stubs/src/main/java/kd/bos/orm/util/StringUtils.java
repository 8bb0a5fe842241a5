// Stand-in for the platform's orm StringUtils: the empty check on text.
package kd.bos.orm.util;

public class StringUtils {

	private StringUtils() {
	}

	/** True for null or "" (blank text with spaces is not empty). */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
