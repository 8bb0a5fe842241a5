// Stand-in for the platform's HistogramChart: a chart of bar series.
package kd.bos.form.chart;

public class HistogramChart extends Chart {

	public BarSeries createBarSeries(String name) {
		BarSeries series = new BarSeries(name);
		seriesList.add(series);
		return series;
	}
}
