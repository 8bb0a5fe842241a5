package kd.bos.filter;

import java.io.Serializable;

/**
 * A base data filter column whose choices depend on the values of another column: the field of
 * the column, the field it depends on, and the property of its base data that must hold one of
 * those values.
 */
public class DependField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldName;

	private String dependFieldName;

	private String joinPropertyName;

	public DependField(String fieldName, String dependFieldName, String joinPropertyName) {
		this.fieldName = fieldName;
		this.dependFieldName = dependFieldName;
		this.joinPropertyName = joinPropertyName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getDependFieldName() {
		return dependFieldName;
	}

	public String getJoinPropertyName() {
		return joinPropertyName;
	}
}
