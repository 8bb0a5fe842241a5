package kd.bos.form.plugin.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;

/**
 * A custom property of a message type is entered in its dialog and comes back into the type's row.
 */
public class APIMessageTypePluginTest {

	private static final String[] PROP = { "propname", "proptype", "propdescription", "required", "maximum",
			"exclusivemaximum", "minimum", "exclusiveminimum", "pattern" };

	@Test
	public void theDialogsPropertyFillsTheRowItWasOpenedFor() {
		String[] rowFields = new String[PROP.length + 1];
		for (int i = 0; i < PROP.length; i++) {
			rowFields[i] = "cuttomtypeprop." + PROP[i];
		}
		rowFields[PROP.length] = "cuttomtypeprop.numberrange";
		FormFixture.form("open_messagetype", rowFields, () -> new Control[0], APIMessageTypePlugin.class.getName());
		FormFixture.form("open_message_customprop", PROP, () -> new Control[] {
				FormFixture.keyed(new Button(), "btnconfirm"), FormFixture.keyed(new Button(), "btncancel") },
				APIMessageTypeCustomPropPlugin.class.getName());
		MainEntityType types = FormFixture.form("mt_proptype", new String[] { "number" }, () -> new Control[0]);
		DynamicObject number = new DynamicObject(types);
		number.set("number", "number");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("open_messagetype");
		IFormView type = FormFixture.show(parameter);
		type.getModel().createNewEntryRow("cuttomtypeprop");

		FormShowParameter dialogParameter = new FormShowParameter();
		dialogParameter.setFormId("open_message_customprop");
		dialogParameter.setParentPageId(type.getPageId());
		dialogParameter.setCustomParam("currentRowIndex", 0);
		dialogParameter.setCloseCallBack(new CloseCallBack(APIMessageTypePlugin.class.getName(), "addNewCustomProp"));
		IFormView dialog = FormFixture.show(dialogParameter);
		dialog.getModel().setValue("propname", "qty");
		dialog.getModel().setValue("proptype", number);
		dialog.getModel().setValue("minimum", "1");
		dialog.getModel().setValue("maximum", "9");
		dialog.getModel().setValue("exclusiveminimum", true);
		FormFixture.invoke(dialog, "btnconfirm", "click");

		type = FormFixture.current(type);
		assertEquals("qty", type.getModel().getValue("propname", 0));
		assertTrue(String.valueOf(type.getModel().getValue("numberrange", 0)).contains("1,9"));
	}
}
