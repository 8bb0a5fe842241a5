/*
 * A serializable set of style settings for a report column, each held in a plain field behind a
 * getter marked @SimplePropertyAttribute. No value is checked or given a default here, so unset
 * strings stay null.
 */
package kd.bos.entity.report;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 报表列的样式：对齐方式、字体颜色、背景色、圆角、字号
 */
public class ColumnStyle implements Serializable {

	private static final long serialVersionUID = 3312904728153806172L;

	private String textAlign;
	private String foreColor;
	private String backColor;
	/**
	 * Kept as text, so any unit or format in it is for the reader of the style to interpret.
	 */
	private String radius;
	/**
	 * 0 when unset; nothing in this class gives 0 a meaning.
	 */
	private int fontSize;

	@SimplePropertyAttribute
	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	@SimplePropertyAttribute
	public String getForeColor() {
		return foreColor;
	}

	public void setForeColor(String foreColor) {
		this.foreColor = foreColor;
	}

	@SimplePropertyAttribute
	public String getBackColor() {
		return backColor;
	}

	public void setBackColor(String backColor) {
		this.backColor = backColor;
	}

	@SimplePropertyAttribute
	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	@SimplePropertyAttribute
	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
}
