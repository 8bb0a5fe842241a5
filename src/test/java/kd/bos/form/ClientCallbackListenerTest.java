package kd.bos.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;

public class ClientCallbackListenerTest {

	private final List<Object[]> invoked = new ArrayList<>();

	private ClientCallbackListener restored() {
		ClientCallbackListener listener = new ClientCallbackListener();
		ClientCallback callback = new ClientCallback("audit");
		callback.setClearText("{\"1\":\"text\"}");
		listener.setListCallBack(Collections.singletonList(callback));
		listener.setOptionVariables(Collections.singletonMap("sign", "true"));
		ClientCallbackListener back = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(listener),
				ClientCallbackListener.class);
		back.setView((IFormView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFormView.class },
				(p, m, a) -> {
					if ("invokeOperation".equals(m.getName())) {
						invoked.add(a);
					}
					return null;
				}));
		return back;
	}

	@Test
	public void aSignedOperationRunsAgainWithTheSignature() {
		restored().finish(new ClientMethodResult(true, Collections.singletonMap("sign", "s1")));

		assertEquals(1, invoked.size());
		assertEquals("audit", invoked.get(0)[0]);
		OperateOption option = (OperateOption) invoked.get(0)[1];
		assertEquals("true", option.getVariableValue("signCallbackFlag"));
		assertEquals("true", option.getVariableValue("sign"));
		assertEquals("{\"1\":\"text\"}", option.getVariableValue("clearResult"));
		assertTrue(option.getVariableValue("signResult").contains("s1"));
	}

	@Test
	public void aFailedSigningRunsNothing() {
		restored().finish(new ClientMethodResult(false, null));

		assertTrue(invoked.isEmpty());
	}
}
