package kd.bos.form.plugin.open;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.designer.productmodel.BlackListPluginsTest;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.field.TextEdit;

/**
 * A new custom service gets its JSON header rows, and its request address takes the service's number.
 */
public class APIServicePluginTest {

	private static void fields(DynamicObjectType type, String... names) {
		for (String name : names) {
			FieldProp prop = new FieldProp();
			prop.setName(name);
			type.registerSimpleProperty(prop);
		}
	}

	@Test
	public void theAddressOfACustomServiceTakesItsNumber() {
		MainEntityType type = new MainEntityType("asp_api");
		fields(type, "apiservicetype", "appid", "number", "urlformat", "httpmethod", "bizobject", "operation");
		ComboProp contentType = new ComboProp();
		contentType.setName("contenttype");
		contentType.setComboItems(Arrays.asList(new ValueMapItem("", "0", new LocaleString("application/json")),
				new ValueMapItem("", "1", new LocaleString("text/json"))));
		type.registerSimpleProperty(contentType);
		EntryType headers = new EntryType();
		headers.setName("headerentryentity");
		headers.registerProperty("pkid", Long.class, 0L, true);
		headers.registerProperty("seq", Integer.class, 0, false);
		fields(headers, "headername", "headervalue", "headerdes");
		type.registerCollectionProperty(new EntryProp("headerentryentity", headers));
		IFormView view = BlackListPluginsTest.open(type, () -> new Control[] { FormFixture.keyed(new Tab(), "tabap"),
				FormFixture.keyed(new TextEdit(), "appid") }, APIServicePlugin.class,
				BlackListPluginsTest.params("apiservicetype", "2"));
		assertEquals("/app/{appId}/{serviceName}", view.getModel().getValue("urlformat"));
		assertEquals("application/json", view.getModel().getValue("headervalue", 0));

		view.getModel().setValue("number", "asp_svc");
		assertEquals("/app/{appId}/asp_svc", view.getModel().getValue("urlformat"));
	}
}
