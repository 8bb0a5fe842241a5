package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

/**
 * The compare types a filter panel adds to some of its fields, beyond those the fields offer.
 */
public class CompareTypeConfig {

	private List<CompareTypeField> compareTypeFields = new ArrayList<>();

	@CollectionPropertyAttribute(name = "CompareTypeFields", collectionItemPropertyType = CompareTypeField.class)
	public List<CompareTypeField> getCompareTypeFields() {
		return compareTypeFields;
	}

	public void setCompareTypeFields(List<CompareTypeField> compareTypeFields) {
		this.compareTypeFields = compareTypeFields;
	}
}
