package kd.bos.entity.operate;

import java.util.Objects;

/**
 * One column of a grid as a user configured it: the field, its caption, whether it is shown, its
 * width and its place. Two rows are the same column when they have the same field key.
 */
public class GridConfigurationRow {

	private String fieldKey;

	private String fieldName;

	private boolean visible = true;

	private String width;

	private int seq;

	public GridConfigurationRow() {
	}

	public GridConfigurationRow(String fieldKey, String fieldName) {
		this.fieldKey = fieldKey;
		this.fieldName = fieldName;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GridConfigurationRow && Objects.equals(fieldKey, ((GridConfigurationRow) obj).fieldKey);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(fieldKey);
	}
}
