// Stand-in for the platform's orm StringUtils: the empty check on text, collections and maps.
package kd.bos.orm.util;

import java.util.Collection;
import java.util.Map;

public class StringUtils {

	private StringUtils() {
	}

	/** True for null, "" (blank text with spaces is not empty), and an empty collection or map. */
	public static boolean isEmpty(Object value) {
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		return value == null || value.toString().isEmpty();
	}
}
