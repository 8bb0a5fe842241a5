// Stand-in for the platform's ErrorInfo: one error found while building metadata (item, property, level, text).
package kd.bos.metadata.exception;

import java.util.Objects;

public class ErrorInfo {

	private String itemId;
	private String propertyName;
	private String type;
	private int level;
	private String error;

	public ErrorInfo() {
	}

	public ErrorInfo(String error) {
		this.error = error;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 2 stops a build, lower levels are warnings.
	 */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ErrorInfo)) {
			return false;
		}
		ErrorInfo other = (ErrorInfo) obj;
		return level == other.level && Objects.equals(itemId, other.itemId)
				&& Objects.equals(propertyName, other.propertyName) && Objects.equals(type, other.type)
				&& Objects.equals(error, other.error);
	}

	@Override
	public int hashCode() {
		return Objects.hash(itemId, propertyName, type, level, error);
	}
}
