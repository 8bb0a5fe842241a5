/*
 * Checks that the count card and the trend card send their charts as soon as each page is shown.
 */
package kd.bos.form.plugin.open;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;

/**
 * The API cards draw their fixed demo charts when the page binds its data.
 */
public class APICardPluginsTest {

	@Test
	public void theCardsSendTheirChartsToThePage() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("open_apicountcard");
		// The charts are part of the action result of showing the page, so no further event is
		// invoked.
		String actions = SerializationUtils.toJsonString(FormFixture.show(parameter).getActionResult());
		assertTrue(actions, actions.contains("histogramchartap") && actions.contains("采购价格管理"));

		parameter = new FormShowParameter();
		// The trend card is checked only for its point-line chart control.
		parameter.setFormId("open_apitrendcard");
		actions = SerializationUtils.toJsonString(FormFixture.show(parameter).getActionResult());
		assertTrue(actions, actions.contains("pointlinechartap"));
	}
}
