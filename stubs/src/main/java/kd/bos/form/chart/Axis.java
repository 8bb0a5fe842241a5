// Stand-in for the platform's chart Axis: the settings of one axis of a chart, sent to the client with the chart.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Axis {

	private final Map<String, Object> props = new LinkedHashMap<>();

	public Axis(String name, AxisType type) {
		props.put("name", name);
		props.put("type", type.name());
	}

	public void setCategorys(List<String> categorys) {
		props.put("data", categorys);
	}

	public void setPosition(Position position) {
		props.put("position", position.name());
	}

	public void setMax(Number max) {
		props.put("max", max);
	}

	public void setInterval(Number interval) {
		props.put("interval", interval);
	}

	public void setPropValue(String name, Object value) {
		props.put(name, value);
	}

	Map<String, Object> getProps() {
		return props;
	}
}
