package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.mservice.form.FormServiceImpl;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.IFormController;

/**
 * Opens the shipped forms as the form service does, and sends them the client's calls.
 */
public class FormFixture {

	private FormFixture() {
	}

	/** A logged-in user in a session, as the pages of a request have. */
	private static void context() {
		RequestContext.getOrCreate().setUserId("1");
		if (RequestContext.get().getGlobalSessionId() == null) {
			RequestContext.get().setGlobalSessionId("ff");
		}
	}

	/** Opens the page and loads its data, as the form service does when the client asks for the page. */
	public static IFormView show(FormShowParameter parameter) {
		// a page is shown to a logged-in user in a session: the test's own, else the fixture's
		RequestContext request = RequestContext.getOrCreate();
		if (request.getUserId() == null) {
			request.setUserId("1");
		}
		if (request.getGlobalSessionId() == null) {
			request.setGlobalSessionId("ff");
		}
		IFormView view = ListOperationTest.open(parameter);
		view.getService(IFormController.class).loadData();
		SessionManager.getCurrent().commitCache();
		return view;
	}

	/** Sends the client's call of a control's method (a click, say) through the form service, as a page does, in a request of its own. */
	public static String invoke(IFormView view, String key, String methodName, Object... args) {
		return post(view, new HashMap<>(), key, methodName, args);
	}

	/** The same, with the states of controls (a grid's selected rows, say) that the page posts with the call. */
	public static String post(IFormView view, Map<String, Object> states, String key, String methodName, Object... args) {
		Map<String, Object> action = new HashMap<>();
		action.put("key", key);
		action.put("methodName", methodName);
		action.put("args", Arrays.asList(args));
		action.put("postData", Collections.singletonList(states));
		return new FormServiceImpl().batchInvokeAction(view.getPageId(),
				SerializationUtils.toJsonString(Collections.singletonList(action)));
	}

	/** The same, with the values of fields (key, value, key, value, ...) that the user entered, as the page posts them. */
	public static String enter(IFormView view, String key, String methodName, String... fieldsAndValues) {
		List<Map<String, Object>> fields = new ArrayList<>();
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			Map<String, Object> field = new HashMap<>();
			field.put("k", fieldsAndValues[i]);
			field.put("v", fieldsAndValues[i + 1]);
			fields.add(field);
		}
		Map<String, Object> action = new HashMap<>();
		action.put("key", key);
		action.put("methodName", methodName);
		action.put("args", Collections.emptyList());
		action.put("postData", Arrays.asList(new HashMap<>(), fields));
		return new FormServiceImpl().batchInvokeAction(view.getPageId(),
				SerializationUtils.toJsonString(Collections.singletonList(action)));
	}

	/**
	 * Opens the shipped form with its custom parameters from a page of the shipped form that opens it, as that page
	 * shows it; the receiver of ListOperationTest hears what it returns.
	 */
	public static IFormView dialog(String openerId, String formId, Map<String, Object> params) {
		context();
		FormShowParameter page = new FormShowParameter();
		page.setFormId(openerId);
		return dialog(ListOperationTest.open(page), formId, new CloseCallBack(ListOperationTest.Receiver.class.getName(), formId), params);
	}

	/** The same from an open page, whose callback hears what the dialog returns. */
	public static IFormView dialog(IFormView opener, String formId, CloseCallBack callBack, Map<String, Object> params) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		parameter.getCustomParams().putAll(params);
		return dialog(opener, parameter, callBack);
	}

	/** The same with the show parameter that the opener makes (a list's or a base data page's, say). */
	public static IFormView dialog(IFormView opener, FormShowParameter parameter, CloseCallBack callBack) {
		parameter.setParentPageId(opener.getPageId());
		parameter.setParentFormId(opener.getFormShowParameter().getFormId());
		parameter.setCloseCallBack(callBack);
		IFormView view = show(parameter);
		view.getService(IFormController.class).registerListener();
		return view;
	}

	/** The page as the next request finds it again from the session's caches. */
	public static IFormView current(IFormView view) {
		return SessionManager.getCurrent().getView(view.getPageId());
	}
}
