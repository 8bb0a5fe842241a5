package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.chart.PointLineChart;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of a line chart, whose series the server adds.
 */
public class PointLineChartAp extends ControlAp<PointLineChart> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "pointlinechart");
		return ctl;
	}

	@Override
	protected PointLineChart createRuntimeControl() {
		return new PointLineChart();
	}
}
