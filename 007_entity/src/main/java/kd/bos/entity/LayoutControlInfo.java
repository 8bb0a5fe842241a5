/*
 * Holds control info for one field in a bill layout. Visibility is a bit mask over six bill
 * statuses, locking is a comma-separated list of statuses, and two static switches read JVM system
 * properties.
 */
package kd.bos.entity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 单据布局中一个字段控件的控制信息：各单据状态下是否可见、是否锁定，以及是否必录
 */
public class LayoutControlInfo {

	/**
	 * 各单据状态在可见值中的位
	 */
	private static final Map<String, Integer> VISIBLE_BITS = new HashMap<>(8);
	static {
		// Each status gets its own power of two, so any combination sums to a unique value; all
		// six together give 63.
		VISIBLE_BITS.put("new", 1);
		VISIBLE_BITS.put("edit", 2);
		VISIBLE_BITS.put("view", 4);
		VISIBLE_BITS.put("init", 8);
		VISIBLE_BITS.put("submit", 16);
		VISIBLE_BITS.put("audit", 32);
	}

	private String fieldKey;
	private String fieldName;
	private String fieldType;
	private boolean mustInput;
	/**
	 * The default of 63 sets all six bits, so a field is visible in every status until setVisible
	 * narrows it; for example, 5 means new plus view.
	 */
	private int visible = 63;
	private String lock = "";

	/**
	 * 是否按单据类型切换布局（系统参数bos.billtype.layout）
	 */
	public static boolean isBillTypeLayout() {
		// Boolean.getBoolean is true only when the system property exists and equals "true",
		// ignoring case.
		return Boolean.getBoolean("bos.billtype.layout");
	}

	/**
	 * 是否输出布局日志（系统参数bos.layout.log）
	 */
	public static boolean isOutLog() {
		return Boolean.getBoolean("bos.layout.log");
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

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	/**
	 * @param visible 各状态可见位之和，63为全部可见
	 */
	public void setVisible(int visible) {
		this.visible = visible;
	}

	/**
	 * 在指定单据状态（init、new、edit、view、submit、audit）下是否可见
	 */
	public boolean isVisible(String status) {
		Integer bit = VISIBLE_BITS.get(status);
		// An unknown or null status has no bit and reads as not visible. For example, visible 5
		// and status "edit" give 5 & 2 = 0, so the result is false.
		return bit != null && (visible & bit) != 0;
	}

	/**
	 * @param lock 锁定的单据状态，逗号分隔
	 */
	public void setLockInStr(String lock) {
		// Null is stored as an empty string so that isLock can split without a null check.
		this.lock = lock == null ? "" : lock;
	}

	/**
	 * 在指定单据状态（new、edit、submit、audit）下是否锁定
	 */
	public boolean isLock(String status) {
		// A blank status is never locked. Tokens are compared untrimmed, so with lock "new, edit"
		// the status "edit" does not match the token " edit".
		return StringUtils.isNotBlank(status) && Arrays.asList(lock.split(",")).contains(status);
	}
}
