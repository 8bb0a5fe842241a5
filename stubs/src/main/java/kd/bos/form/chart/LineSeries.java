// Stand-in for the platform's chart LineSeries: a series drawn as a line through its points.
package kd.bos.form.chart;

import java.util.Collections;

public class LineSeries extends Series {

	LineSeries(String name) {
		super(name, "line");
	}

	public void setItemColor(String color) {
		props.put("itemStyle", Collections.singletonMap("color", color));
	}

	/** The index of the y axis the series is measured on. */
	public void setYAxisIndex(int yAxisIndex) {
		props.put("yAxisIndex", yAxisIndex);
	}
}
