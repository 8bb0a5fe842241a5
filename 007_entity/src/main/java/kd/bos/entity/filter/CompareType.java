package kd.bos.entity.filter;

/**
 * A way to compare a field in a filter (equals, in, between, is empty, ...): its operator, whether
 * the user enters values, and the class that lists the values to choose from.
 */
public class CompareType {

	private String id;
	private String name;
	private String operate;
	private String value;
	private String className;
	private int inputCtlType;
	private boolean needInput = true;
	private boolean multi;
	private boolean fieldCompare;
	private boolean visible = true;

	public CompareType() {
	}

	/**
	 * A copy of the given compare type.
	 */
	public CompareType(CompareType other) {
		this.id = other.id;
		this.name = other.name;
		this.operate = other.operate;
		this.value = other.value;
		this.className = other.className;
		this.inputCtlType = other.inputCtlType;
		this.needInput = other.needInput;
		this.multi = other.multi;
		this.fieldCompare = other.fieldCompare;
		this.visible = other.visible;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The SQL operator (=, <>, IN, NOT IN, BETWEEN, LIKE, ...).
	 */
	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	/**
	 * The type takes two values, a lower and an upper bound.
	 */
	public boolean isBetween() {
		return "BETWEEN".equalsIgnoreCase(operate);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * How the value is entered: 0 typed in, 1 picked from a list or another field.
	 */
	public int getInputCtlType() {
		return inputCtlType;
	}

	public void setInputCtlType(int inputCtlType) {
		this.inputCtlType = inputCtlType;
	}

	public boolean isNeedInput() {
		return needInput;
	}

	public void setNeedInput(boolean needInput) {
		this.needInput = needInput;
	}

	public boolean isMulti() {
		return multi;
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	/**
	 * The field is compared with another field rather than with a value.
	 */
	public boolean isFieldCompare() {
		return fieldCompare;
	}

	public void setFieldCompare(boolean fieldCompare) {
		this.fieldCompare = fieldCompare;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
