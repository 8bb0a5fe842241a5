// Stand-in for the platform's EncrypterFactory: the encrypter of stored secrets: AES with the server's key, marked by a prefix.
package kd.bos.encrypt;

import kd.bos.util.EncryptUtils;

public class EncrypterFactory {

	private static final String PREFIX = "{aes}";

	private static final Encrypter ENCRYPTER = new Encrypter() {

		@Override
		public String encode(String text) {
			return text == null || isEncrypted(text) ? text : PREFIX + EncryptUtils.encrypt(text);
		}

		@Override
		public boolean isEncrypted(String text) {
			return text != null && text.startsWith(PREFIX);
		}
	};

	private EncrypterFactory() {
	}

	public static Encrypter getEncrypter() {
		return ENCRYPTER;
	}
}
