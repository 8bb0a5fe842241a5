package kd.bos.entity.report;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The style of one cell of a grid: the field (column) and row it belongs to and its text colour,
 * sent to the client as a map of styles.
 */
public class CellStyle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldKey;
	private int row;
	private String foreColor;
	private Map<String, Object> styles = new HashMap<>();

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public String getForeColor() {
		return foreColor;
	}

	public void setForeColor(String foreColor) {
		this.foreColor = foreColor;
		styles.put("fc", foreColor);
	}

	public Map<String, Object> getStyles() {
		return styles;
	}

	/**
	 * Rebuilds the style map from the colour set on the cell.
	 */
	public void setStyles() {
		styles = new HashMap<>();
		if (foreColor != null) {
			styles.put("fc", foreColor);
		}
	}
}
