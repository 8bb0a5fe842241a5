package kd.bos.form.plugin.open;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

/**
 * A new custom service gets its JSON header rows, and its request address takes the service's number.
 */
public class APIServicePluginTest {

	@Test
	public void theAddressOfACustomServiceTakesItsNumber() {
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("open_apiservice_new");
		parameter.setCustomParam("apiservicetype", "2");
		IFormView view = FormFixture.show(parameter);
		assertEquals("/app/{appId}/{serviceName}", view.getModel().getValue("urlformat"));
		assertEquals("application/json", view.getModel().getValue("headervalue", 0));

		view.getModel().setValue("number", "asp_svc");
		assertEquals("/app/{appId}/asp_svc", view.getModel().getValue("urlformat"));
	}
}
