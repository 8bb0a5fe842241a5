// Stand-in for the platform's PasswordEncryptUtil: salted SHA-256 password hashes, stored as "salt$hash" in Base64.
package kd.bos.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

public class PasswordEncryptUtil {

	private static final SecureRandom RANDOM = new SecureRandom();

	private PasswordEncryptUtil() {
	}

	/** The password hashed with a new random salt. */
	public static String getEncryptePasswordWithSalt(String password) {
		byte[] salt = new byte[16];
		RANDOM.nextBytes(salt);
		return Base64.getEncoder().encodeToString(salt) + "$" + hash(salt, password);
	}

	/** Whether the password gives the stored salted hash. */
	public static boolean checkPassword(String password, String stored) {
		if (password == null || stored == null || stored.indexOf('$') < 0) {
			return false;
		}
		String[] parts = stored.split("\\$", 2);
		byte[] salt;
		try {
			salt = Base64.getDecoder().decode(parts[0]);
		} catch (IllegalArgumentException e) {
			return false;
		}
		return MessageDigest.isEqual(hash(salt, password).getBytes(StandardCharsets.UTF_8),
				parts[1].getBytes(StandardCharsets.UTF_8));
	}

	private static String hash(byte[] salt, String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(salt);
			return Base64.getEncoder().encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
