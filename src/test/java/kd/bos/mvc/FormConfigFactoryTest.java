package kd.bos.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormMetadataProvide;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mservice.form.FormServiceImpl;

/**
 * A page opened and driven as the client does: the form service builds its config, then runs the
 * client's actions on the view, whose plug-ins hear them.
 */
public class FormConfigFactoryTest {

	/** The page's plug-in: fills the new data and answers a button click. */
	public static class GreetPlugin extends AbstractFormPlugin {
		@Override
		public void registerListener(EventObject e) {
			addClickListeners("btnok");
		}

		@Override
		public void afterCreateNewData(EventObject e) {
			getModel().setValue("name", "fcf");
		}

		@Override
		public void click(EventObject e) {
			getView().showTipNotification("clicked " + getModel().getValue("name"));
		}
	}

	private static final Map<String, FormConfig> configs = new HashMap<>();

	private static FormConfig config(String formId, String modelType) {
		FormConfig config = new FormConfig();
		config.setEntityTypeId(formId);
		config.setModelType(modelType);
		config.setCaption(new LocaleString(formId));
		MainEntityType type = new MainEntityType(formId);
		type.registerProperty("name", String.class, null, false);
		EntityTypeFixture.register(type);
		configs.put(formId, config);
		return config;
	}

	@BeforeClass
	public static void setUp() {
		RequestContext rc = RequestContext.getOrCreate();
		rc.setUserId("1");
		rc.setGlobalSessionId("fcf-session");
		rc.setTenantId("local");
		rc.setAccountId("local");
		Plugin plugin = new Plugin();
		plugin.setClassName(GreetPlugin.class.getName());
		config("fcf_page", "base").setPlugins(Collections.singletonList(plugin));
		// the page is open to anonymous users, so no granted right is needed
		PermissionControlType anonymous = new PermissionControlType();
		anonymous.setAnonymousUserControl(true);
		EntityTypeFixture.register("fcf_page", anonymous);
		config("fcf_bill", "BillFormModel");
		FormMetadataCache.setFormMetadataProvide((IFormMetadataProvide) Proxy.newProxyInstance(
				IFormMetadataProvide.class.getClassLoader(), new Class<?>[] { IFormMetadataProvide.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getFormConfig":
						return configs.get(args[0]);
					case "getRootControl":
						FormRoot root = new FormRoot();
						Button button = new Button();
						button.setKey("btnok");
						root.getItems().add(button);
						return root;
					default:
						return null;
					}
				}));
	}

	@AfterClass
	public static void tearDown() {
		RequestContext.get().setUserId("1");
		FormMetadataCache.setFormMetadataProvide(null);
	}

	@Test
	public void anOpenedPageRunsTheClientsActionsThroughItsPlugin() {
		RequestContext.get().setUserId("-1");
		FormServiceImpl service = new FormServiceImpl();
		Map<String, Object> params = new HashMap<>();
		params.put("formId", "fcf_page");
		Map<?, ?> config = SerializationUtils.fromJsonString(service.getConfig(params), Map.class);
		String pageId = (String) config.get("pageId");

		service.batchInvokeAction(pageId, "[{\"key\":\"\",\"methodName\":\"loadData\",\"args\":[]}]");
		String result = service.batchInvokeAction(pageId, "[{\"key\":\"btnok\",\"methodName\":\"click\",\"args\":[]}]");

		assertTrue(result, result.contains("clicked fcf"));
	}

	@Test
	public void aFormOutsideTheLicenceIsRefused() {
		RequestContext.get().setUserId("1");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("fcf_bill");

		Map<String, Object> config = FormConfigFactory.createConfigInCurrentAppService(parameter);

		assertEquals(Boolean.TRUE, config.get("cancel"));
	}
}
