/*
 * Hashes each clear text with SHA-256 and Base64-encodes the 32-byte result, keeping the package
 * id as the key.
 */
package kd.bos.ca;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * 签名数据计算：数据包原文的 SHA-256 摘要（Base64），即交由证书签名、验签时比对的明文
 */
public class KSign {

	private KSign() {
	}

	/**
	 * @param clearTexts 键为数据包ID，值为原文
	 * @return 键为数据包ID，值为签名数据
	 */
	public static Map<Object, Object> calculateSignTexts(Map<Object, Object> clearTexts) throws NoSuchAlgorithmException {
		Map<Object, Object> signTexts = new HashMap<>(clearTexts.size());
		for (Map.Entry<Object, Object> entry : clearTexts.entrySet()) {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// String.valueOf turns a null text into "null", which is then hashed. Each hash
			// encodes to a 44-character Base64 string.
			byte[] hash = digest.digest(String.valueOf(entry.getValue()).getBytes(StandardCharsets.UTF_8));
			signTexts.put(entry.getKey(), Base64.getEncoder().encodeToString(hash));
		}
		return signTexts;
	}
}
