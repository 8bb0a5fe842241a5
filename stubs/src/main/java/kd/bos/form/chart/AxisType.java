// Stand-in for the platform's chart AxisType: an axis of categories or of values.
package kd.bos.form.chart;

public enum AxisType {
	category, value
}
