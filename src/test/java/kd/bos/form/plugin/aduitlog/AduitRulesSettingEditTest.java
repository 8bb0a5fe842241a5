package kd.bos.form.plugin.aduitlog;

import static kd.bos.form.FormFixture.keyed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;

/**
 * Choosing the business object of an audit rule offers its fields as the fields to watch, and keeps
 * the watched fields it still has.
 */
public class AduitRulesSettingEditTest {

	@Test
	public void theFieldsOfTheChosenObjectCanBeWatched() {
		MainEntityType bill = new MainEntityType("ars_bill");
		bill.setDisplayName(new LocaleString("Bill"));
		bill.registerProperty("id", Long.class, 0L, true);
		TextProp billno = new TextProp();
		billno.setName("billno");
		billno.setDisplayName(new LocaleString("No"));
		billno.setMaxLenth(30);
		bill.registerSimpleProperty(billno);
		LargeTextProp note = new LargeTextProp();
		note.setName("note");
		note.setDisplayName(new LocaleString("Note"));
		bill.registerSimpleProperty(note);
		EntityTypeFixture.register(bill);
		BasedataEntityType objects = new BasedataEntityType("ars_object");
		objects.registerProperty("id", String.class, null, true);
		objects.registerProperty("number", String.class, null, false);
		objects.setNumberProperty("number");
		DynamicObject object = new DynamicObject(objects);
		object.set("number", "ars_bill");
		MainEntityType rule = FormFixture.form("ars_rule", new String[0],
				() -> new Control[] { keyed(new BasedataEdit(), "bizobj"), keyed(new ComboEdit(), "modifyfields") },
				AduitRulesSettingEdit.class.getName());
		BasedataProp bizobj = new BasedataProp();
		bizobj.setName("bizobj");
		bizobj.setComplexType(objects);
		rule.registerComplexProperty(bizobj);
		TextProp modifyfields = new TextProp();
		modifyfields.setName("modifyfields");
		rule.registerSimpleProperty(modifyfields);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ars_rule");
		IFormView view = FormFixture.show(parameter);
		view.getModel().setValue("modifyfields", ",No(billno),Gone(gone),");

		view.getModel().setValue("bizobj", object);

		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("No(billno)") && !actions.contains("note"));
		assertEquals(",No(billno),", String.valueOf(view.getModel().getValue("modifyfields")));
	}
}
