package kd.bos.newdevportal.entity.designer.rules;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.listop.ListOperationTest;

/**
 * The rules of an entity are listed from its metadata and, when the page closes, go back to the
 * designer described by the enabled ones.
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
}
