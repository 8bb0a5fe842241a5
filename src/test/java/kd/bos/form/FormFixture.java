package kd.bos.form;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.mservice.form.FormServiceImpl;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.IFormController;

/**
 * Serves forms built in a test (an entity of plain fields, the controls, the plug-ins) as the form
 * metadata store would and opens them as the form service does.
 */
public class FormFixture {

	private static final Map<String, FormConfig> configs = new HashMap<>();
	private static final Map<String, Supplier<Control[]>> controls = new HashMap<>();

	private static IFormMetadataProvide installed;

	private FormFixture() {
	}

	/** A form whose entity holds the given fields ("entry.field" for a field of an entry, "field?" for a check box), with its controls made anew for each view. */
	public static MainEntityType form(String formId, String[] fields, Supplier<Control[]> items, String... plugins) {
		context();
		MainEntityType type = new MainEntityType(formId);
		type.registerProperty("id", Long.class, 0L, true);
		Map<String, EntryType> entries = new HashMap<>();
		for (String field : fields) {
			String[] names = field.split("\\.");
			if (names.length == 1) {
				register(type, field);
				continue;
			}
			EntryType entry = entries.get(names[0]);
			if (entry == null) {
				entry = new EntryType();
				entry.setName(names[0]);
				entry.registerProperty("id", Long.class, 0L, true);
				entry.registerProperty("seq", Integer.class, 0, false);
				entries.put(names[0], entry);
			}
			register(entry, names[1]);
		}
		for (EntryType entry : entries.values()) {
			type.registerCollectionProperty(new EntryProp(entry.getName(), entry));
		}
		EntityTypeFixture.register(type);
		page(formId, formId, items, plugins);
		return type;
	}

	/** A page of an entity registered already, with its controls made anew for each view. */
	public static void page(String formId, String entityId, Supplier<Control[]> items, String... plugins) {
		context();
		FormConfig config = new FormConfig();
		config.setEntityTypeId(entityId);
		config.setCaption(new LocaleString(formId));
		for (String className : plugins) {
			Plugin plugin = new Plugin();
			plugin.setClassName(className);
			config.getPlugins().add(plugin);
		}
		configs.put(formId, config);
		controls.put(formId, items);
		if (FormMetadataCache.getFormMetadataProvide() != installed) {
			IFormMetadataProvide real = FormMetadataCache.getFormMetadataProvide();
			installed = (IFormMetadataProvide) Proxy.newProxyInstance(
					IFormMetadataProvide.class.getClassLoader(), new Class<?>[] { IFormMetadataProvide.class },
					(proxy, method, args) -> {
						Object id = args != null && args.length > 0 ? args[0] : null;
						if ("getFormConfig".equals(method.getName()) && configs.containsKey(id)) {
							return configs.get(id);
						}
						if ("getRootControl".equals(method.getName()) && controls.containsKey(id)) {
							Control[] made = controls.get(id).get();
							if (made.length == 1 && made[0] instanceof FormRoot) {
								return made[0]; // a root of its own kind (a report's, say)
							}
							FormRoot root = new FormRoot();
							for (Control control : made) {
								root.getItems().add(control);
							}
							return root;
						}
						if (configs.containsKey(id) && !method.getName().startsWith("getFormOperation")
								&& !method.getReturnType().isPrimitive()) {
							// the rest of the form's metadata (toolbars, list columns, ...) is empty
							return method.getReturnType() == Map.class ? new HashMap<>() : null;
						}
						try {
							return method.invoke(real, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					});
			FormMetadataCache.setFormMetadataProvide(installed);
		}
	}

	/** Serves the form of that id from the shipped metadata again, after a test served one of its own. */
	public static void useShipped(String formId) {
		configs.remove(formId);
		controls.remove(formId);
	}

	/** A logged-in user in a session, as the pages of a request have. */
	private static void context() {
		RequestContext.getOrCreate().setUserId("1");
		if (RequestContext.get().getGlobalSessionId() == null) {
			RequestContext.get().setGlobalSessionId("ff");
		}
	}

	/** A control with its key, for the controls of a form. */
	public static <T extends Control> T keyed(T control, String key) {
		control.setKey(key);
		return control;
	}

	/** A field ending in "?" is a check box; any other holds any value. */
	private static void register(DynamicObjectType type, String field) {
		if (field.endsWith("?")) {
			BooleanProp check = new BooleanProp();
			check.setName(field.substring(0, field.length() - 1));
			type.registerSimpleProperty(check);
		} else {
			type.registerProperty(field, Object.class, null, false);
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
		IFormView opener = ListOperationTest.open(page);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		parameter.setParentPageId(opener.getPageId());
		parameter.setCloseCallBack(new CloseCallBack(ListOperationTest.Receiver.class.getName(), formId));
		parameter.getCustomParams().putAll(params);
		IFormView view = show(parameter);
		view.getService(IFormController.class).registerListener();
		return view;
	}

	/** The page as the next request finds it again from the session's caches. */
	public static IFormView current(IFormView view) {
		return SessionManager.getCurrent().getView(view.getPageId());
	}
}
