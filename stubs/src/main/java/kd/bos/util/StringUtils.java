// Stand-in for the platform's StringUtils (kd.bos.util): the string tests and splitting its callers use.
package kd.bos.util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	private static final String WORD_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	private StringUtils() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/** Splits at any of the separators; with removeEmpty, empty pieces are dropped. */
	public static String[] split(String s, boolean removeEmpty, char... separators) {
		List<String> parts = new ArrayList<>();
		if (s == null) {
			return new String[0];
		}
		int start = 0;
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || new String(separators).indexOf(s.charAt(i)) >= 0) {
				String part = s.substring(start, i);
				if (!removeEmpty || !part.isEmpty()) {
					parts.add(part);
				}
				start = i + 1;
			}
		}
		return parts.toArray(new String[0]);
	}

	/** A random word of letters and digits of the given length. */
	public static String randomWord(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(WORD_CHARS.charAt(RANDOM.nextInt(WORD_CHARS.length())));
		}
		return sb.toString();
	}
}
