// Stand-in for the platform's chart XAlign: the horizontal place of a chart part.
package kd.bos.form.chart;

public enum XAlign {
	left, center, right
}
