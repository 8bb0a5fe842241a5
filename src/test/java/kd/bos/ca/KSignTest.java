package kd.bos.ca;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class KSignTest {

	@Test
	public void signatureOfTheSignTextIsVerifiedAndATamperedTextIsNot() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String signText = (String) KSign.calculateSignTexts(Collections.singletonMap(1L, "{\"amount\":1.5}")).get(1L);
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(signText.getBytes(StandardCharsets.UTF_8));
		String signature = Base64.getEncoder().encodeToString(signer.sign());
		String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

		ICAService service = CAServerFactory.getService(TopESAService.class.getName());
		Map<String, Object> configs = new HashMap<>();
		assertTrue(service.verifySign(signature, signText, publicKey, configs).isSuccess());
		String tampered = (String) KSign.calculateSignTexts(Collections.singletonMap(1L, "{\"amount\":2}")).get(1L);
		assertFalse(service.verifySign(signature, tampered, publicKey, configs).isSuccess());
	}
}
