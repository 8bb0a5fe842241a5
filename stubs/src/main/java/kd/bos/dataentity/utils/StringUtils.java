// Stand-in for the platform's StringUtils: the usual text helpers (blank, equals, join, split...), as commons-lang3 gives them.
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
	/** Whether the value is null or its text is blank (a LocaleString by its current language's text). */
	public static boolean isBlank(Object value) {
		return value == null || isBlank(value.toString());
	}

	public static boolean isNotBlank(Object value) {
		return !isBlank(value);
	}

	public static boolean isEmpty(Object value) {
		return value == null || isEmpty(value.toString());
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}

	/** The text of the value split at any of the separator characters; null for null. */
	public static String[] split(Object value, String separatorChars) {
		return value == null ? null : split(value.toString(), separatorChars);
	}
}
