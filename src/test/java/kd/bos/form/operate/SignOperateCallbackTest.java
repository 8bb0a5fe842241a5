/*
 * Calls SignOperateCallback.sign on a successful result whose clear text is an empty JSON object.
 * The result must come back as a failure carrying the empty-signature message.
 */
package kd.bos.form.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ClientCallback;

public class SignOperateCallbackTest {

	@Test
	public void anOperationWithNothingToSignFails() {
		OperationResult result = new OperationResult();
		result.setSuccess(true);
		result.setClearText("{}");

		new SignOperateCallback(null, null, OperateOption.create(), ClientCallback.SignClientType.Standard, "cb").sign(result);

		assertFalse(result.isSuccess());
		assertEquals("签名信息为空，请检查", result.getMessage());
	}
}
