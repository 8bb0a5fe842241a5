// Stand-in for the platform's Uuid8: a new short random id of eight letters and digits.
package kd.bos.dataentity.utils;

import java.security.SecureRandom;

public class Uuid8 {
	private static final char[] CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final SecureRandom RANDOM = new SecureRandom();

	private Uuid8() {
	}

	public static String generateShortUuid() {
		char[] id = new char[8];
		for (int i = 0; i < id.length; i++) {
			id[i] = CHARS[RANDOM.nextInt(CHARS.length)];
		}
		return new String(id);
	}
}
