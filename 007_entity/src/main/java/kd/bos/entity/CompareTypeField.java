/*
 * One custom comparison type: its id, localized name and the field keys it applies to.
 * createCompareType turns it into a CompareType for filters.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.filter.CompareType;

/**
 * 一个自定义比较方式及其适用的字段（逗号分隔）
 */
public class CompareTypeField {

	private String id;
	private LocaleString name;
	/**
	 * Kept as the raw comma-separated string; it is not split here.
	 */
	private String fieldNames;

	@SimplePropertyAttribute
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute
	public String getFieldNames() {
		return fieldNames;
	}

	public void setFieldNames(String fieldNames) {
		this.fieldNames = fieldNames;
	}

	/**
	 * 按配置生成比较方式：标识、名称，比较值取标识
	 */
	public CompareType createCompareType() {
		CompareType compareType = new CompareType();
		compareType.setId(id);
		compareType.setValue(id);
		// Example: id "mycmp" with no name gives a CompareType named "mycmp".
		compareType.setName(name == null ? id : name.toString());
		return compareType;
	}
}
