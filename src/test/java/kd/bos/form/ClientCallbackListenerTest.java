package kd.bos.form;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * An operation that waits for the client to sign runs again, with the signature, when the client
 * answers that it signed, and not when it answers that it failed.
 */
public class ClientCallbackListenerTest {

	@BeforeClass
	public static void login() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("cc-session");
	}

	/** A new sample bill of that number, saved once the client answers its signing with that success. */
	private static int savedAfterAnswer(String billNo, boolean success) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		IFormView view = FormFixture.show(parameter);
		view.getModel().setValue("billno", billNo);
		ClientCallbackListener listener = new ClientCallbackListener();
		ClientCallback callback = new ClientCallback("save");
		callback.setClearText("{\"billno\":\"" + billNo + "\"}");
		listener.setListCallBack(Collections.singletonList(callback));
		listener.setOptionVariables(Collections.singletonMap("sign", "true"));
		view.executeClientMethodCallback("sign", new HashMap<>(), listener);
		String asked = SerializationUtils.toJsonString(view.getActionResult());
		String callBackId = asked.replaceAll(".*\"callBackId\":\"([^\"]+)\".*", "$1");

		Map<String, Object> result = new HashMap<>();
		result.put("success", success);
		result.put("result", Collections.singletonMap("sign", "s1"));
		FormFixture.invoke(view, "", "afterCallClientMethod", callBackId, result);
		return DB.query(DBRoute.basedata, "SELECT count(*) FROM t_bos_controlsample WHERE fbillno = ?", new Object[] { billNo },
				rs -> rs.next() ? rs.getInt(1) : 0);
	}

	@Test
	public void aSignedOperationRunsAgainWithTheSignature() {
		assertEquals(1, savedAfterAnswer("CC-SIGNED", true));
	}

	@Test
	public void aFailedSigningRunsNothing() {
		assertEquals(0, savedAfterAnswer("CC-FAILED", false));
	}
}
