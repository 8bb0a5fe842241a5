package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.chart.HistogramChart;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of a bar chart, whose series the server adds.
 */
public class HistogramChartAp extends ControlAp<HistogramChart> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "histogramchart");
		return ctl;
	}

	@Override
	protected HistogramChart createRuntimeControl() {
		return new HistogramChart();
	}
}
