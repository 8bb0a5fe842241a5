package kd.bos.newdevportal.entity.designer.rules;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;

/**
 * The rules of an entity are listed from its metadata and, when the page closes, go back to the
 * designer described by the enabled ones; a rule added takes the condition entered in its editor.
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
	public void aRuleIsAddedWithItsCondition() {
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
		FormShowParameter editor = new FormShowParameter();
		editor.setFormId("bos_devpn_precondition");
		editor.setParentPageId(rules.getPageId());
		editor.setCloseCallBack(new CloseCallBack(BusinessRulesPlugin.class.getName(), "predescription&0"));
		editor.setCustomParam("metaDataJson", entity);
		editor.setCustomParam("context", entity.get("Items"));
		editor.setCustomParam("metaType", entity.get("_Type_"));
		FormFixture.enter(FormFixture.show(editor), "btnok", "click", "conditiondescript", "有账号", "textareafield", "username <> ''");

		rules = FormFixture.current(rules);
		assertEquals("有账号 username <> ''", rules.getModel().getValue("predescription", 0) + " " + rules.getModel().getValue("precondition", 0));
	}
}
