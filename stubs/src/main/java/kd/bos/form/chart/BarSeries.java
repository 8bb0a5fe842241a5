// Stand-in for the platform's chart BarSeries: a series drawn as bars.
package kd.bos.form.chart;

public class BarSeries extends Series {

	BarSeries(String name) {
		super(name, "bar");
	}

	public void setBarWidth(String barWidth) {
		props.put("barWidth", barWidth);
	}
}
