/*
 * Two tests drive al_rule_setting. One presets watched fields, then picks a business object, and
 * checks that the action result offers that object's fields and that only a field it has is kept.
 * The other enters object, number, fields and enable as client updates, saves, and reads the
 * stored row back.
 */
package kd.bos.form.plugin.aduitlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

/**
 * Choosing the business object of an audit rule offers its fields as the fields to watch, and keeps
 * the watched fields it still has; a new rule is saved from its page with its object and fields.
 */
public class AduitRulesSettingEditTest {

	@Test
	public void theFieldsOfTheChosenObjectCanBeWatched() {
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("al_rule_setting");
		IFormView view = FormFixture.show(parameter);
		// Watched fields are a comma-wrapped list of "caption(key)"; "gone" is a key botp_srcbill
		// does not have.
		view.getModel().setValue("modifyfields", ",单据编号(billno),Gone(gone),");

		view.getModel().setValue("bizobj", "botp_srcbill");

		// The offered fields only show in the serialized action result sent to the client.
		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("单据编号(billno)"));
		// "Gone(gone)" is dropped, while the surrounding commas stay.
		assertEquals(",单据编号(billno),", String.valueOf(view.getModel().getValue("modifyfields")));
	}

	@Test
	public void aNewRuleIsSavedWithItsObjectAndFields() {
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("al_rule_setting");
		IFormView view = FormFixture.show(parameter);
		// The object is entered on its own, before the other fields.
		FormFixture.enter(view, "", "updateValue", "bizobj", "bos_controlsample");
		// Entered without commas, the field is stored as ",单据编号(billno),", as the query below
		// expects.
		FormFixture.enter(view, "", "updateValue", "number", "R-CS", "modifyfields", "单据编号(billno)", "enable", "true");
		Map<String, Object> save = new HashMap<>();
		save.put("itemKey", "bar_save");
		save.put("operationKey", "save");
		FormFixture.invoke(view, "tbmain", "itemClick", save);

		assertEquals("bos_controlsample|,单据编号(billno),", DB.query(DBRoute.basedata, "SELECT fbizobj, fmodifyfields FROM t_bas_aduitrule"
				+ " WHERE fnumber = ?", new Object[] { "R-CS" }, rs -> rs.next() ? rs.getString(1) + "|" + rs.getString(2) : null));
	}
}
