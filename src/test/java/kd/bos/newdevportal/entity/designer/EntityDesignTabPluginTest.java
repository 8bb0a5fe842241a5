package kd.bos.newdevportal.entity.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * The entity designer opens a saved entity with its fields in the property tab's tree.
 */
public class EntityDesignTabPluginTest {

	@Test
	public void theFieldsOfTheEntityAreInTheTree() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devp_entitydesign");
		parameter.setCustomParam("entityId", "health_svnlogin");
		IFormView view = FormFixture.show(parameter);

		assertEquals("SVN登录（健康检查）", String.valueOf(view.getModel().getValue("entityname")));
		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("addNode") && actions.contains("记住密码"));
	}
}
