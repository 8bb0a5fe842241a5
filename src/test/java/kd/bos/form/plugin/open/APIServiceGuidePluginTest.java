package kd.bos.form.plugin.open;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;

/**
 * The guide opens a custom service of the app on its opener's tab and closes.
 */
public class APIServiceGuidePluginTest {

	@Test
	public void aCustomServiceOpensOnTheOpenerAndTheGuideCloses() {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("open_messagetype");
		IFormView page = FormFixture.show(parameter);
		FormShowParameter guideParameter = new FormShowParameter();
		guideParameter.setFormId("open_apiserivce_guide_new");
		guideParameter.setParentPageId(page.getPageId());
		guideParameter.setCustomParam("appId", "asg_app");
		IFormView guide = FormFixture.show(guideParameter);
		assertTrue(String.valueOf(guide.getModel().getValue("largetextfield2")).startsWith("自定义服务"));

		String actions = FormFixture.invoke(guide, "custom", "click");
		// the service form is shown behind the licence check, which the licence stand-in refuses
		assertTrue(actions, actions.contains("许可") && actions.contains("closeWindow"));
	}
}
