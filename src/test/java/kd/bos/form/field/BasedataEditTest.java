package kd.bos.form.field;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.data.BusinessDataWriter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormMetadataProvide;
import kd.bos.form.container.FormRoot;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.mservice.form.FormServiceImpl;
import kd.bos.mvc.SessionManager;

/**
 * A base data field of a page, as the client drives it: a typed number sets the base data it names.
 */
public class BasedataEditTest {

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("be-session");
		DB.execute(DBRoute.basedata,
				"CREATE TABLE IF NOT EXISTS t_be_unit (fid BIGINT PRIMARY KEY, fnumber VARCHAR(20), fname VARCHAR(50))");
		BasedataEntityType unit = new BasedataEntityType("be_unit");
		unit.setAlias("t_be_unit");
		unit.setDBRouteKey(DBRoute.basedata.getRouteKey());
		unit.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		unit.registerProperty("number", String.class, null, false).setAlias("fnumber");
		unit.registerProperty("name", String.class, null, false).setAlias("fname");
		unit.setNumberProperty("number");
		unit.setNameProperty("name");
		EntityTypeFixture.register(unit);
		for (String[] row : new String[][] { { "PCS", "piece" }, { "KG", "kilogram" } }) {
			DynamicObject obj = new DynamicObject(unit);
			obj.set("number", row[0]);
			obj.set("name", row[1]);
			BusinessDataWriter.save(unit, new Object[] { obj });
		}
		MainEntityType page = new MainEntityType("be_page");
		page.registerProperty("id", Long.class, 0L, true);
		page.registerProperty("unit_id", Long.class, 0L, false);
		BasedataProp prop = new BasedataProp();
		prop.setName("unit");
		prop.setBaseEntityId("be_unit");
		prop.setComplexType(unit);
		prop.setRefIdPropName("unit_id");
		page.registerComplexProperty(prop);
		EntityTypeFixture.register(page);
		FormConfig config = new FormConfig();
		config.setEntityTypeId("be_page");
		config.setCaption(new LocaleString("be"));
		FormConfig listConfig = new FormConfig();
		listConfig.setCaption(new LocaleString("be list"));
		listConfig.setF7ListFormId("bos_listf7");
		FormMetadataCache.setFormMetadataProvide((IFormMetadataProvide) Proxy.newProxyInstance(
				IFormMetadataProvide.class.getClassLoader(), new Class<?>[] { IFormMetadataProvide.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getFormConfig":
						return config;
					case "getListFormConfig":
						return listConfig;
					case "getRootControl":
						FormRoot root = new FormRoot();
						BasedataEdit edit = new BasedataEdit();
						edit.setKey("unit");
						edit.setFieldKey("unit");
						root.getItems().add(edit);
						return root;
					default:
						return method.getReturnType() == Map.class ? new HashMap<>() : null;
					}
				}));
	}

	@AfterClass
	public static void tearDown() {
		FormMetadataCache.setFormMetadataProvide(null);
	}

	@Test
	public void aTypedNumberSetsTheBaseDataOfThatNumber() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("be_page");
		String pageId = ListOperationTest.open(parameter).getPageId();
		FormServiceImpl service = new FormServiceImpl();
		service.batchInvokeAction(pageId, "[{\"key\":\"\",\"methodName\":\"loadData\",\"args\":[]}]");

		service.batchInvokeAction(pageId, "[{\"key\":\"unit\",\"methodName\":\"setItemByNumber\",\"args\":[\"KG\"]}]");

		DynamicObject unit = (DynamicObject) SessionManager.getCurrent().getView(pageId).getModel().getValue("unit");
		assertEquals("kilogram", unit.getString("name"));
	}
}
