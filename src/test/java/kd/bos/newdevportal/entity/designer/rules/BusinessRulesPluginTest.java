package kd.bos.newdevportal.entity.designer.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;

/**
 * The rules of an entity are listed from its metadata and, when the page closes, go back to the
 * designer described by the enabled ones; a rule added takes the condition entered in its editor, and an action
 * added to it the formula entered in the action editor's formula panel.
 */
public class BusinessRulesPluginTest {

	@SuppressWarnings("unchecked")
	@Test
	public void theRulesGoBackDescribedByTheEnabledOnes() {
		FormShowParameter designer = new FormShowParameter();
		designer.setFormId("bos_devp_entitydesign");
		designer.setCustomParam("entityId", "health_svnlogin");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_businessrule");
		parameter.setParentPageId(FormFixture.show(designer).getPageId());
		parameter.setCloseCallBack(new CloseCallBack(ListOperationTest.Receiver.class.getName(), "rules"));
		parameter.setCustomParam("entityMetaJson", "{\"Id\":\"br_item\",\"Name\":\"br_bill\",\"Items\":[{\"Rules\":["
				+ "{\"PreCondition\":\"a = 1\",\"PreDescription\":\"when a\",\"Description\":\"Rule A\",\"Enabled\":true},"
				+ "{\"PreCondition\":\"b = 1\",\"PreDescription\":\"when b\",\"Description\":\"Rule B\",\"Enabled\":false},"
				+ "{\"PreCondition\":\"c = 1\",\"PreDescription\":\"when c\",\"Description\":\"Rule C\"}]}]}");
		IFormView view = FormFixture.show(parameter);
		assertEquals(3, view.getModel().getEntryRowCount("entryentity"));

		ListOperationTest.returned.clear();
		FormFixture.invoke(view, "", "close");
		assertEquals("Rule A; Rule C", ((Map<String, Object>) ListOperationTest.returned.get(1)).get("alias"));
	}

	@Test
	public void aRuleIsAddedWithItsConditionAndAnActionWithItsFormula() {
		MetadataSerializer ser = new MetadataSerializer("DynamicFormModel");
		((DomainModelBinder) ser.getBinder()).setLCId("zh_CN");
		Map<String, Object> entity = ser.serializeToMap(MetadataDao.readMeta("health_svnlogin", MetaCategory.Entity));
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_businessrule");
		parameter.setCustomParam("entityMetaJson", SerializationUtils.toJsonString(entity));
		IFormView rules = FormFixture.show(parameter);
		Map<String, Object> add = new HashMap<>();
		add.put("itemKey", "add");
		FormFixture.invoke(rules, "advcontoolbarap", "itemClick", add);

		// the condition's editor, as the rules page opens it for the new rule
		FormShowParameter condition = new FormShowParameter();
		condition.setFormId("bos_devpn_precondition");
		condition.setParentPageId(rules.getPageId());
		condition.setCloseCallBack(new CloseCallBack(BusinessRulesPlugin.class.getName(), "predescription&0"));
		condition.setCustomParam("metaDataJson", entity);
		condition.setCustomParam("context", entity.get("Items"));
		condition.setCustomParam("metaType", entity.get("_Type_"));
		FormFixture.enter(FormFixture.show(condition), "btnok", "click", "conditiondescript", "有账号", "textareafield", "username <> ''");

		// the action editor, as the rules page opens it for the rule's true actions, offers the formula action
		FormShowParameter edit = new FormShowParameter();
		edit.setFormId("bos_devpn_serviceedit");
		edit.setParentPageId(rules.getPageId());
		edit.setCloseCallBack(new CloseCallBack(BusinessRulesPlugin.class.getName(), "trueadd"));
		edit.setCustomParam("context", entity.get("Items"));
		edit.setCustomParam("metaType", entity.get("_Type_"));
		edit.setCustomParam("serviceType", 1);
		IFormView editor = FormFixture.show(edit);
		assertTrue(SerializationUtils.toJsonString(editor.getActionResult()).contains("\"v\":\"FormulaAction\""));
		// its formula panel, as the editor shows it in its container, lists the fields and takes the formula
		FormShowParameter panel = new FormShowParameter();
		panel.setFormId("bos_devpn_precondition");
		panel.setPageId(FormFixture.current(editor).getPageCache().get("formrulepanel_pageid"));
		panel.setParentPageId(editor.getPageId());
		panel.getOpenStyle().setShowType(ShowType.InContainer);
		panel.getOpenStyle().setTargetKey("formrulepanel");
		panel.setCloseCallBack(new CloseCallBack(RulesServiceEditPlugin.class.getName(), "register"));
		panel.setCustomParam("serviceTypeId", "FormulaAction");
		panel.setCustomParam("InContainer", ShowType.InContainer);
		panel.setCustomParam("context", entity.get("Items"));
		panel.setCustomParam("metaType", entity.get("_Type_"));
		IFormView formula = FormFixture.show(panel);
		assertTrue(SerializationUtils.toJsonString(formula.getActionResult()).contains("\"id\":\"username\""));
		FormFixture.enter(formula, "btnok", "click", "textareafield", "username + '1'");
		FormFixture.invoke(editor, "btnok", "click");

		rules = FormFixture.current(rules);
		assertEquals("有账号 username <> ''", rules.getModel().getValue("predescription", 0) + " " + rules.getModel().getValue("precondition", 0));
		assertEquals("FormulaAction", rules.getModel().getValue("trueruleid", 0));
		assertTrue(String.valueOf(rules.getModel().getValue("trueexpression", 0)).contains("username + '1'"));
	}
}
