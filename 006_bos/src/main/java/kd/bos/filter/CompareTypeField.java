package kd.bos.filter;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One compare type a filter panel adds, and the fields (comma-separated) it is added to.
 */
public class CompareTypeField {

	private String id;

	private String fieldNames;

	@SimplePropertyAttribute
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public String getFieldNames() {
		return fieldNames;
	}

	public void setFieldNames(String fieldNames) {
		this.fieldNames = fieldNames;
	}
}
