// Stand-in for the platform's PointLineChart: a chart of line series through points.
package kd.bos.form.chart;

public class PointLineChart extends Chart {

	public LineSeries createSeries(String name) {
		LineSeries series = new LineSeries(name);
		seriesList.add(series);
		return series;
	}
}
