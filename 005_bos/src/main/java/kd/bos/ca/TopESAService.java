// Stand-in for the TopESA CA signing server, which can't be run here: it checks a signature with the JDK.
package kd.bos.ca;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import kd.bos.ca.bean.VerifySignResult;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 默认CA服务：以用户证书（X.509，Base64）或公钥校验签名数据的 SHA256 签名（RSA 或 EC）
 */
public class TopESAService implements ICAService {

	private static final Log log = LogFactory.getLog(TopESAService.class);

	@Override
	public VerifySignResult verifySign(String signText, String clearText, String publicKey, Map<String, Object> caConfigs) {
		try {
			// The MIME decoder skips line breaks, so wrapped Base64 such as a PEM body decodes as
			// well.
			byte[] keyBytes = Base64.getMimeDecoder().decode(publicKey);
			PublicKey key;
			try {
				// The key text is first read as an X.509 certificate; if that fails, it is read as
				// a bare public key, as RSA and then as EC.
				key = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(keyBytes))
						.getPublicKey();
			} catch (Exception notCertificate) {
				X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
				try {
					key = KeyFactory.getInstance("RSA").generatePublic(keySpec);
				} catch (Exception notRsa) {
					key = KeyFactory.getInstance("EC").generatePublic(keySpec);
				}
			}
			// An EC key selects SHA256withECDSA; any other key selects "SHA256with" plus its
			// algorithm, so an RSA key gives SHA256withRSA.
			Signature signature = Signature
					.getInstance("EC".equals(key.getAlgorithm()) ? "SHA256withECDSA" : "SHA256with" + key.getAlgorithm());
			signature.initVerify(key);
			signature.update(clearText.getBytes(StandardCharsets.UTF_8));
			// A signature that does not match gives false with no message.
			return new VerifySignResult(signature.verify(Base64.getMimeDecoder().decode(signText)), null);
		} catch (Exception e) {
			// Any failure, such as bad Base64, an unknown key or a null argument, gives false with
			// the message below.
			log.error("verifySign failed", e);
			return new VerifySignResult(false,
					ResManager.loadKDString("验签失败，证书或签名无效。", "TopESAService_0", "bos-business-dao"));
		}
	}
}
