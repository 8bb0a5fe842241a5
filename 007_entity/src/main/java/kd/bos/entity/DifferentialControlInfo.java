package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * How a bill type or a layout scheme sets a field apart from the layout: made mandatory (null when
 * not changed), shown or hidden and locked or not per bill status, and a default value.
 */
public class DifferentialControlInfo {

	private String fieldKey;
	private Boolean mustInput;
	private String defaultValue;
	private final Map<String, Boolean> visible = new HashMap<>();
	private final Map<String, Boolean> lock = new HashMap<>();

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public Boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(Boolean mustInput) {
		this.mustInput = mustInput;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Whether the field shows, by bill status.
	 */
	public Map<String, Boolean> getVisible() {
		return visible;
	}

	public void addVisible(String status, boolean isVisible) {
		visible.put(status, isVisible);
	}

	/**
	 * Whether the field is locked, by bill status.
	 */
	public Map<String, Boolean> getLock() {
		return lock;
	}

	public void addLock(String status, boolean isLock) {
		lock.put(status, isLock);
	}
}
