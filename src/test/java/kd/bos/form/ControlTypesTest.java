package kd.bos.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.container.FormRoot;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;

public class ControlTypesTest {

	@Test
	public void aFormConfigComesBackWithItsValuesAndPlugins() {
		FormConfig config = new FormConfig();
		config.setEntityTypeId("ct_bill");
		config.setCaption(new LocaleString("Bill"));
		Plugin plugin = new Plugin();
		plugin.setClassName("x.BillPlugin");
		config.getPlugins().add(plugin);

		FormConfig back = ControlTypes.fromJsonStringToObj(ControlTypes.toJsonString(config));

		assertEquals("ct_bill", back.getEntityTypeId());
		assertEquals("Bill", back.getCaption().getLocaleValue());
		assertEquals("x.BillPlugin", back.getPlugins().get(0).getClassName());
	}

	@Test
	public void aControlTreeComesBackAsTheSameControls() {
		FormRoot root = new FormRoot();
		root.setKey("root");
		TextEdit billno = new TextEdit();
		billno.setKey("billno");
		ComboEdit status = new ComboEdit();
		status.setKey("status");
		status.setFieldKey("billstatus");
		root.getItems().add(billno);
		root.getItems().add(status);

		FormRoot back = (FormRoot) ControlTypes.fromJsonString(ControlTypes.toJsonString(root));

		assertEquals("root", back.getKey());
		assertEquals(2, back.getItems().size());
		assertTrue(back.getItems().get(1) instanceof ComboEdit);
		assertEquals("billstatus", ((ComboEdit) back.getItems().get(1)).getFieldKey());
	}

	@Test(expected = RuntimeException.class)
	public void anUnknownControlTypeIsRefused() {
		ControlTypes.fromJsonString("{\"_Type_\":\"NoSuchControl\",\"key\":\"x\"}");
	}
}
