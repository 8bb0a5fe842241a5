// Stand-in for the platform's StringKit: null-safe text helpers of the early warning designer.
package kd.bos.designer.earlywarn.kit;

import java.util.Collection;

import kd.bos.dataentity.utils.StringUtils;

public class StringKit {

	private StringKit() {
	}

	/** The object's text; "" for null. */
	public static String toSafeString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	public static boolean isBlank(String str) {
		return StringUtils.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** The texts joined with commas, nulls left out. */
	public static String join(Collection<String> texts) {
		StringBuilder sb = new StringBuilder();
		for (String text : texts) {
			if (text != null) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(text);
			}
		}
		return sb.toString();
	}
}
