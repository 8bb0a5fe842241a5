/*
 * Builds a MessageProxy on the sample bill's page and reads the page's action result to see how
 * messages are batched. Notices, whether added or shown, gather into one ShowNotificationMsg
 * action whose "p" list keeps them in call order. sendToAction sends errors and confirms as one
 * action each, and calling it again adds nothing.
 */
package kd.bos.form;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;

/** The messages of a page reach the client in batches, each message once. */
public class MessageProxyTest {

	@BeforeClass
	public static void login() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("mp-session");
	}

	/** The sample bill's page, with the actions of its opening sent already. */
	private static IFormView page() {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		IFormView view = FormFixture.show(parameter);
		// Reading the result here takes the opening's actions out, so the counts the tests check
		// see only the proxy's messages.
		view.getActionResult();
		return view;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> action(List<Object> actions, int index) {
		return (Map<String, Object>) actions.get(index);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> sent(List<Object> actions, int index) {
		// The action's "p" entry holds the list of messages it carries.
		return (List<Map<String, Object>>) action(actions, index).get("p");
	}

	@Test
	public void eachMessageReachesThePageOnce() {
		IFormView view = page();
		MessageProxy proxy = new MessageProxy(view);
		proxy.addNotice("t0", "queued");
		proxy.showNotice("t1", "first");
		proxy.showNotice("t2", "second");

		List<Object> actions = view.getActionResult();
		assertEquals(1, actions.size());
		assertEquals("ShowNotificationMsg", action(actions, 0).get("a"));
		// The added notice t0 and both shown notices share the one action, so the last shown is
		// third, at index 2.
		assertEquals(3, sent(actions, 0).size());
		assertEquals("second", sent(actions, 0).get(2).get("msg"));
	}

	@Test
	public void sendToActionFlushesEachNonEmptyListOnce() {
		IFormView view = page();
		MessageProxy proxy = new MessageProxy(view);
		proxy.addError("e", "broken");
		proxy.addConfirm("c", "sure?", MessageBoxOptions.OKCancel);
		proxy.sendToAction();
		// The second call finds the lists already sent and adds no action, which leaves two: the
		// error, then the confirm.
		proxy.sendToAction();

		List<Object> actions = view.getActionResult();
		assertEquals(2, actions.size());
		assertEquals("showErrMsg", action(actions, 0).get("a"));
		assertEquals("broken", sent(actions, 0).get(0).get("errorInfo"));
		assertEquals("showConfirm", action(actions, 1).get("a"));
	}
}
