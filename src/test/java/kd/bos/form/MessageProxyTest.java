package kd.bos.form;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MessageProxyTest {

	private final List<Object[]> actions = new ArrayList<>();

	private MessageProxy newProxy() {
		IClientViewProxy client = (IClientViewProxy) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IClientViewProxy.class }, (p, m, a) -> {
					if ("addAction".equals(m.getName())) {
						actions.add(a);
					}
					return null;
				});
		IFormView view = (IFormView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFormView.class },
				(p, m, a) -> "getService".equals(m.getName()) && a[0] == IClientViewProxy.class ? client : null);
		return new MessageProxy(view);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> sent(int index) {
		return (List<Map<String, Object>>) actions.get(index)[1];
	}

	@Test
	public void eachShowSendsOnlyTheMessagesNotSentBefore() {
		MessageProxy proxy = newProxy();
		proxy.addNotice("t0", "queued");
		proxy.showNotice("t1", "first");
		proxy.showNotice("t2", "second");

		assertEquals("ShowNotificationMsg", actions.get(0)[0]);
		assertEquals(2, sent(0).size());
		assertEquals(1, sent(1).size());
		assertEquals("second", sent(1).get(0).get("msg"));
	}

	@Test
	public void sendToActionFlushesEachNonEmptyListOnce() {
		MessageProxy proxy = newProxy();
		proxy.addError("e", "broken");
		proxy.addConfirm("c", "sure?", MessageBoxOptions.OKCancel);
		proxy.sendToAction();
		proxy.sendToAction();

		assertEquals(2, actions.size());
		assertEquals("showErrMsg", actions.get(0)[0]);
		assertEquals("broken", sent(0).get(0).get("errorInfo"));
		assertEquals("showConfirm", actions.get(1)[0]);
	}
}
