/*
 * Holds the list of custom comparison types, each with the keys of the fields it applies to.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

/**
 * 自定义比较方式配置：各比较方式适用的字段
 */
public class CompareTypeConfig {

	/**
	 * Starts empty rather than null; the setter may replace it.
	 */
	private List<CompareTypeField> compareTypeFields = new ArrayList<>();

	@CollectionPropertyAttribute(name = "CompareTypeFields", collectionItemPropertyType = CompareTypeField.class)
	public List<CompareTypeField> getCompareTypeFields() {
		return compareTypeFields;
	}

	public void setCompareTypeFields(List<CompareTypeField> compareTypeFields) {
		this.compareTypeFields = compareTypeFields;
	}
}
