// Stand-in for the platform's AESUtils: makes new AES keys.
package kd.bos.util;

import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.KeyGenerator;

public class AESUtils {

	private AESUtils() {
	}

	/** A new random 128-bit AES key, in Base64. */
	public static String getBase64EncodeKey() throws NoSuchAlgorithmException {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		return Base64.getEncoder().encodeToString(generator.generateKey().getEncoded());
	}
}
