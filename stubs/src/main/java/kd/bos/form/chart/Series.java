// Stand-in for the platform's chart Series: one data series of a chart, with its settings, sent to the client with the chart.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Series {

	protected final Map<String, Object> props = new LinkedHashMap<>();

	private final List<List<String>> funcPaths = new ArrayList<>();

	Series(String name, String type) {
		props.put("name", name);
		props.put("type", type);
	}

	public void setData(Number[] data) {
		props.put("data", Arrays.asList(data));
	}

	public void setLabel(Map<String, Object> label) {
		props.put("label", label);
	}

	public void setAnimationDuration(int animationDuration) {
		props.put("animationDuration", animationDuration);
	}

	public void setPropValue(String name, Object value) {
		props.put(name, value);
	}

	/**
	 * Marks a setting, by its path of names, as a script function that the client evaluates.
	 */
	public void addFuncPath(List<String> path) {
		funcPaths.add(path);
		props.put("funcPaths", funcPaths);
	}

	Map<String, Object> getProps() {
		return props;
	}
}
