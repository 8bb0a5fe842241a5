// Stand-in for the platform's StringUtil of the early-warning kit: null-safe text helpers.
package kd.bos.entity.earlywarn.kit;

import java.util.regex.Pattern;

public class StringUtil {

	private StringUtil() {
	}

	/**
	 * The text of the value; "" for null.
	 */
	public static String toSafeString(Object value) {
		return value == null ? "" : value.toString();
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	public static boolean isNotBlank(String text) {
		return text != null && !text.trim().isEmpty();
	}

	/**
	 * The index of the first of the suffixes the text ends with, or -1.
	 */
	public static int endsWithOne(String text, String[] suffixes) {
		if (text == null || suffixes == null) {
			return -1;
		}
		for (int i = 0; i < suffixes.length; i++) {
			if (suffixes[i] != null && text.endsWith(suffixes[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The parts of the text between the separators (taken as plain text); null for null.
	 */
	public static String[] split(String text, String separator) {
		if (text == null) {
			return null;
		}
		return text.split(Pattern.quote(separator), -1);
	}
}
