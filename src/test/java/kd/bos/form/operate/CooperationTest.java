/*
 * Runs the cooperation operation on botp_srcbill twice under account co_acct. The first run has no
 * tenant entry in the login cache and must give an error in the share-to-chat action. After an Eid
 * and a freshly made RSA private key are cached for the account, the second run must carry the Eid
 * and the share URL and give no error. The account id is swapped for the test and put back in
 * finally.
 */
package kd.bos.form.operate;

import static org.junit.Assert.assertTrue;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.login.CacheLoginData;

/**
 * Sharing a page to the chat client sends a payload signed with the tenant's key from the login cache.
 */
public class CooperationTest {

	@Test
	public void theShareIsSignedWithTheTenantsKeyAndRefusedWithoutOne() throws Exception {
		String account = RequestContext.getOrCreate().getAccountId();
		RequestContext.get().setAccountId("co_acct");
		try {
			share();
		} finally {
			RequestContext.get().setAccountId(account);
		}
	}

	private static void share() throws Exception {
		RequestContext.get().setClientUrl("http://localhost/ierp/form/batchInvokeAction.do");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("botp_srcbill");
		IFormView view = FormFixture.show(parameter);

		view.invokeOperation("cooperation");
		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("shareToYZJ_PC") && actions.contains("error"));

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key. Only the private key's PKCS#8 encoding goes into KeyData, as Base64
		// text.
		generator.initialize(1024);
		Map<String, String> tenant = new HashMap<>();
		tenant.put("Eid", "co_eid");
		tenant.put("KeyData", Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded()));
		// The entry is put under the key CacheLoginData derives for co_acct, the account set on
		// the context, so the operation finds it.
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("login")
				.put(CacheLoginData.getType4YzjEKey("co_acct"), tenant);
		// The same view and the same operation run again, now with a key to sign with.
		view.invokeOperation("cooperation");
		actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("co_eid") && actions.contains("/ierp/integration/yzjShareOpen.do?formId=botp_srcbill")
				&& !actions.contains("error"));
	}
}
