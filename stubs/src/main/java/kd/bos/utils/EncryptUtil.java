// Stand-in for the platform's EncryptUtil: the platform's AES key is not part of this installation, so AES content can not be read here.
package kd.bos.utils;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class EncryptUtil {

	private EncryptUtil() {
	}

	/** Always refuses: there is no key to read the content with. */
	public static String aesDecrypt(String content) {
		throw new KDException(BosErrorCode.methodInvocation, "AES encrypted content can not be read without the platform key");
	}
}
