// Stand-in for the platform's chart YAlign: the vertical place of a chart part.
package kd.bos.form.chart;

public enum YAlign {
	top, middle, bottom
}
