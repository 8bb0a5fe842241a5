package kd.bos.form.plugin.aduitlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

/**
 * Choosing the business object of an audit rule offers its fields as the fields to watch, and keeps
 * the watched fields it still has.
 */
public class AduitRulesSettingEditTest {

	@Test
	public void theFieldsOfTheChosenObjectCanBeWatched() {
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("al_rule_setting");
		IFormView view = FormFixture.show(parameter);
		view.getModel().setValue("modifyfields", ",单据编号(billno),Gone(gone),");

		view.getModel().setValue("bizobj", "botp_srcbill");

		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("单据编号(billno)"));
		assertEquals(",单据编号(billno),", String.valueOf(view.getModel().getValue("modifyfields")));
	}
}
