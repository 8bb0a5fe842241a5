// Stand-in for the platform's FieldModifyInfo: the old and new display value of one changed field.
package kd.bos.log.api;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keeps a field's old value, new value and display name; JSON keys o, n and c.
 */
public class FieldModifyInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String oldValue;
	private final String newValue;
	private final String displayName;

	public FieldModifyInfo(String oldValue, String newValue, String displayName) {
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.displayName = displayName;
	}

	@JsonProperty("o")
	public String getOldValue() {
		return oldValue;
	}

	@JsonProperty("n")
	public String getNewValue() {
		return newValue;
	}

	@JsonProperty("c")
	public String getDisplayName() {
		return displayName;
	}

	/** "name: old -> new". */
	@Override
	public String toString() {
		return displayName + ": " + (oldValue == null ? "" : oldValue) + " -> " + (newValue == null ? "" : newValue);
	}
}
