package kd.bos.form.plugin.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.form.CloseCallBack;
import kd.bos.base.BaseShowParameter;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;

/**
 * A custom property of a message type is entered in its dialog and comes back into the type's row.
 */
public class APIMessageTypePluginTest {

	@Test
	public void theDialogsPropertyFillsTheRowItWasOpenedFor() {
		BaseShowParameter parameter = new BaseShowParameter();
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
		dialog.getModel().setValue("proptype", 2L);
		dialog.getModel().setValue("minimum", "1");
		dialog.getModel().setValue("maximum", "9");
		dialog.getModel().setValue("exclusiveminimum", true);
		FormFixture.invoke(dialog, "btnconfirm", "click");

		type = FormFixture.current(type);
		assertEquals("qty", type.getModel().getValue("propname", 0));
		assertTrue(String.valueOf(type.getModel().getValue("numberrange", 0)).contains("1,9"));
	}
}
