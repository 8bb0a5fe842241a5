package kd.bos.newdevportal.entity.designer.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.entity.rule.FormulaAction;
import kd.bos.mservice.form.FormServiceImpl;
import kd.bos.newdevportal.entity.designer.EntityDesignTabPlugin;

/**
 * The rules of an entity are listed from its metadata and, when the page closes, go back to the
 * designer described by the enabled ones; a rule added takes the condition entered in its editor, and an action
 * added to it the formula entered in the action editor's formula panel; the entity designer whose rule tab it is saves
 * the rules with that formula, and its tab opens again with them.
 */
public class BusinessRulesPluginTest {

	@SuppressWarnings("unchecked")
	@Test
	public void theRulesGoBackDescribedByTheEnabledOnes() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_businessrule");
		parameter.setParentPageId(designer().getPageId());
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
	public void aRuleWithABlankDescriptionOrPreDescriptionIsNamedInTheTip() {
		String noPre = FormFixture.invoke(rules("{\"PreCondition\":\"a = 1\",\"PreDescription\":\"\",\"Description\":\"Rule A\"}"), "", "close");
		assertTrue(noPre, noPre.contains("前置描述“必填"));
		String noDescription = FormFixture.invoke(rules("{\"PreCondition\":\"a = 1\",\"PreDescription\":\"\",\"Description\":\"\"}"), "", "close");
		assertTrue(noDescription, noDescription.contains("规则描述“必填"));
	}

	@Test
	public void upWithNoRuleSelectedAsksForOne() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_businessrule");
		parameter.setParentPageId(designer().getPageId());
		parameter.setCustomParam("entityMetaJson", "{\"Id\":\"br_item\",\"Name\":\"br_bill\",\"Items\":[{\"Rules\":["
				+ "{\"PreCondition\":\"a = 1\",\"PreDescription\":\"when a\",\"Description\":\"Rule A\",\"Enabled\":true},"
				+ "{\"PreCondition\":\"b = 1\",\"PreDescription\":\"when b\",\"Description\":\"Rule B\",\"Enabled\":true}]}]}");
		IFormView view = FormFixture.show(parameter);
		Map<String, Object> up = new HashMap<>();
		up.put("itemKey", "up");

		// the page posts the grid with its first row focused and none selected
		Map<String, Object> grid = new HashMap<>();
		grid.put("selRows", Collections.emptyList());
		grid.put("focus", 0);
		String actions = FormFixture.post(view, Collections.singletonMap("entryentity", grid), "advcontoolbarap", "itemClick", up);

		// a tip, and no error
		assertTrue(actions, actions.contains("\"msg\":\"请选择单据体项。\"") && !actions.contains("\"type\":\"error\""));
	}

	@Test
	public void aRuleIsAddedWithItsConditionAndAnActionWithItsFormula() {
		MetadataSerializer ser = new MetadataSerializer("DynamicFormModel");
		((DomainModelBinder) ser.getBinder()).setLCId("zh_CN");
		Map<String, Object> entity = ser.serializeToMap(MetadataDao.readMeta("health_svnlogin", MetaCategory.Entity));
		IFormView designer = designer();
		IFormView rules = ruleTab(designer);
		Map<String, Object> add = new HashMap<>();
		add.put("itemKey", "add");
		// two rules, each with the condition entered in its editor, as the rules page opens it for the new rule
		for (int row = 0; row < 2; row++) {
			FormFixture.invoke(rules, "advcontoolbarap", "itemClick", add);
			FormShowParameter condition = new FormShowParameter();
			condition.setFormId("bos_devpn_precondition");
			condition.setParentPageId(rules.getPageId());
			condition.setCloseCallBack(new CloseCallBack(BusinessRulesPlugin.class.getName(), "predescription&" + row));
			condition.setCustomParam("metaDataJson", entity);
			condition.setCustomParam("context", entity.get("Items"));
			condition.setCustomParam("metaType", entity.get("_Type_"));
			FormFixture.enter(FormFixture.show(condition), "btnok", "click", "conditiondescript", "有账号" + row, "textareafield", "username <> ''");
		}

		// the action editor, as the rules page opens it for the true actions of the rule focused, offers the formula action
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
		FormFixture.enter(formula, "btnok", "click", "textareafield", "annotation = username + '1'");
		FormFixture.invoke(editor, "btnok", "click");

		rules = FormFixture.current(rules);
		assertEquals("有账号0 username <> ''", rules.getModel().getValue("predescription", 0) + " " + rules.getModel().getValue("precondition", 0));
		assertEquals("FormulaAction", rules.getModel().getValue("trueruleid", 0));
		assertTrue(String.valueOf(rules.getModel().getValue("trueexpression", 0)).contains("annotation = username + '1'"));

		// the designer's save, posted with the rules' descriptions typed in its rule tab, closes the tab, which gives it
		// the rules, and writes them with the action's formula
		String typed = "{\"k\":\"description\",\"r\":0,\"v\":\"规则0\"},{\"k\":\"description\",\"r\":1,\"v\":\"规则1\"}";
		assertTrue(new FormServiceImpl().batchInvokeAction(designer.getPageId(), "[{\"key\":\"toolbarap\",\"methodName\":\"itemClick\",\"args\":[{\"itemKey\":\"save\","
				+ "\"operationKey\":\"\"}],\"postData\":[{},[],{\"" + rules.getPageId() + "\":[{},[" + typed + "]]}]}]").contains("保存成功"));
		List<BizRule> saved = ((EntityMetadata) MetadataDao.readMeta("health_svnlogin", MetaCategory.Entity)).getRootEntity().getRules();
		assertEquals("规则0 有账号0 true 规则1 有账号1", saved.get(0).getDescription() + " " + saved.get(0).getPreDescription() + " "
				+ saved.get(0).isEnabled() + " " + saved.get(1).getDescription() + " " + saved.get(1).getPreDescription());
		assertEquals("annotation = username + '1'", ((FormulaAction) saved.get(0).getTrueActions().get(0)).getExpression());
		// the designer opened again shows them in its rule tab
		rules = ruleTab(designer());
		assertEquals(2, rules.getModel().getEntryRowCount("entryentity"));
		assertTrue(String.valueOf(rules.getModel().getValue("trueexpression", 0)).contains("annotation = username + '1'"));
	}

	/** The entity designer of health_svnlogin. */
	private static IFormView designer() {
		FormShowParameter designer = new FormShowParameter();
		designer.setFormId("bos_devp_entitydesign");
		designer.setCustomParam("entityId", "health_svnlogin");
		return FormFixture.show(designer);
	}

	/** The rule tab of the designer as it shows the tab's page, with the entity it holds. */
	private static IFormView ruleTab(IFormView designer) {
		FormFixture.invoke(designer, "tabap", "selectTab", "ruletab");
		IPageCache cache = FormFixture.current(designer).getPageCache();
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_businessrule");
		parameter.setPageId(cache.get("EntityTabSubPageId"));
		parameter.setParentPageId(designer.getPageId());
		parameter.setCloseCallBack(new CloseCallBack(EntityDesignTabPlugin.class.getName(), "bos_devpn_businessrule"));
		parameter.setCustomParam("entityMetaJson", cache.get("oldmetadata"));
		return FormFixture.show(parameter);
	}

	/** The rules page of br_bill holding the one rule given. */
	private static IFormView rules(String rule) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_businessrule");
		parameter.setParentPageId(designer().getPageId());
		parameter.setCustomParam("entityMetaJson", "{\"Id\":\"br_item\",\"Name\":\"br_bill\",\"Items\":[{\"Rules\":[" + rule + "]}]}");
		return FormFixture.show(parameter);
	}
}
