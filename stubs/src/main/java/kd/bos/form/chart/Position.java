// Stand-in for the platform's chart Position: a side of a chart.
package kd.bos.form.chart;

public enum Position {
	left, right, top, bottom
}
