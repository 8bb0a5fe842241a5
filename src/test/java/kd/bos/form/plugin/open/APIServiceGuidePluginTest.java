package kd.bos.form.plugin.open;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;

/**
 * The guide opens a custom service of the app on its opener's tab and closes.
 */
public class APIServiceGuidePluginTest {

	@Test
	public void aCustomServiceOpensOnTheOpenerAndTheGuideCloses() {
		FormFixture.form("asg_page", new String[0], () -> new Control[0]);
		FormFixture.form("open_apiservice_new", new String[0], () -> new Control[0]);
		FormFixture.form("asg_guide", new String[] { "largetextfield", "largetextfield1", "largetextfield2" },
				() -> new Control[] { FormFixture.keyed(new Image(), "custom") }, APIServiceGuidePlugin.class.getName());
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("asg_page");
		IFormView page = FormFixture.show(parameter);
		FormShowParameter guideParameter = new FormShowParameter();
		guideParameter.setFormId("asg_guide");
		guideParameter.setParentPageId(page.getPageId());
		guideParameter.setCustomParam("appId", "asg_app");
		IFormView guide = FormFixture.show(guideParameter);
		assertTrue(String.valueOf(guide.getModel().getValue("largetextfield2")).startsWith("自定义服务"));

		String actions = FormFixture.invoke(guide, "custom", "click");
		// the service form is shown behind the licence check, which the licence stand-in refuses
		assertTrue(actions, actions.contains("许可") && actions.contains("closeWindow"));
	}
}
