// Stand-in for the platform's Chart: a chart control that gathers its axes, series, legend and margins and sends them to the client, which draws them.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.BindingContext;

public abstract class Chart extends Control {

	private final List<Axis> xAxises = new ArrayList<>();
	private final List<Axis> yAxises = new ArrayList<>();
	protected final List<Series> seriesList = new ArrayList<>();
	private final Map<String, Object> legend = new LinkedHashMap<>();
	private final Map<String, Object> margins = new LinkedHashMap<>();
	private boolean showTooltip;

	public void clearData() {
		xAxises.clear();
		yAxises.clear();
		seriesList.clear();
	}

	public Axis createXAxis(String name, AxisType type) {
		Axis axis = new Axis(name, type);
		xAxises.add(axis);
		return axis;
	}

	public Axis createYAxis(String name, AxisType type) {
		Axis axis = new Axis(name, type);
		yAxises.add(axis);
		return axis;
	}

	public void setMargin(Position position, String margin) {
		margins.put(position.name(), margin);
	}

	public void setShowLegend(boolean showLegend) {
		legend.put("show", showLegend);
	}

	public void setLegendAlign(XAlign xAlign, YAlign yAlign) {
		legend.put("left", xAlign.name());
		legend.put("top", yAlign.name());
	}

	public void setLegendVertical(boolean vertical) {
		legend.put("orient", vertical ? "vertical" : "horizontal");
	}

	public void setLegendPropValue(String name, Object value) {
		legend.put(name, value);
	}

	public void setShowTooltip(boolean showTooltip) {
		this.showTooltip = showTooltip;
	}

	/** Sends the chart's settings to the client. */
	@Override
	public void bindData(BindingContext bindingContext) {
		Map<String, Object> option = new LinkedHashMap<>();
		option.put("xAxis", props(xAxises));
		option.put("yAxis", props(yAxises));
		List<Map<String, Object>> series = new ArrayList<>();
		for (Series s : seriesList) {
			series.add(s.getProps());
		}
		option.put("series", series);
		option.put("legend", legend);
		option.put("grid", margins);
		option.put("tooltip", showTooltip);
		clientViewProxy.setFieldProperty(getKey(), "option", option);
	}

	private static List<Map<String, Object>> props(List<Axis> axises) {
		List<Map<String, Object>> props = new ArrayList<>();
		for (Axis axis : axises) {
			props.add(axis.getProps());
		}
		return props;
	}
}
