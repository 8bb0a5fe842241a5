// Stand-in for the platform's CFCA service: checks a PKCS#1 SHA256 signature against the user's certificate or public key with the JDK, as the CFCA toolkit is not available.
package kd.bos.cfca;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import kd.bos.ca.ICAService;
import kd.bos.ca.bean.VerifySignResult;

public class CFCAServcice implements ICAService {

	@Override
	public VerifySignResult verifySign(String signText, String clearText, String publicKey, Map<String, Object> caConfigs) {
		try {
			byte[] keyBytes = Base64.getMimeDecoder().decode(publicKey);
			PublicKey key;
			try {
				key = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(keyBytes))
						.getPublicKey();
			} catch (Exception notCertificate) {
				key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			}
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(key);
			signature.update(clearText.getBytes(StandardCharsets.UTF_8));
			return new VerifySignResult(signature.verify(Base64.getMimeDecoder().decode(signText)), null);
		} catch (Exception e) {
			return new VerifySignResult(false, e.getMessage());
		}
	}
}
