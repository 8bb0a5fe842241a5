// Stand-in for the platform's KSQL StringUtil: empty and equality checks on text.
package kd.bos.ksql.util;

public class StringUtil {

	private StringUtil() {
	}

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** Null-safe equality. */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
