package kd.bos.form.plugin.open;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.control.Control;

/**
 * The API cards draw their fixed demo charts when the page binds its data.
 */
public class APICardPluginsTest {

	@Test
	public void theCardsSendTheirChartsToThePage() {
		FormFixture.form("ac_card", new String[0],
				() -> new Control[] { FormFixture.keyed(new HistogramChart(), "histogramchartap"),
						FormFixture.keyed(new PointLineChart(), "pointlinechartap") },
				APICountHistogramCardPlugin.class.getName(), APIInvokeTrendCardPlugin.class.getName());
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ac_card");
		IFormView view = FormFixture.show(parameter);

		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("histogramchartap") && actions.contains("采购价格管理"));
		assertTrue(actions, actions.contains("pointlinechartap"));
	}
}
