package kd.bos.entity.report;

import java.io.Serializable;

/**
 * One condition of a report's filter: a property, its value and the compare type.
 */
public class FilterItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String propName;
	private Object value;
	private String compareType;

	public FilterItemInfo(String propName, Object value, String compareType) {
		this.propName = propName;
		this.value = value;
		this.compareType = compareType;
	}

	public String getPropName() {
		return propName;
	}

	public Object getValue() {
		return value;
	}

	public String getCompareType() {
		return compareType;
	}
}
