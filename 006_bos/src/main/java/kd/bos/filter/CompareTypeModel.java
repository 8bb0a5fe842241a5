package kd.bos.filter;

import kd.bos.entity.filter.CompareType;

/**
 * A compare type a filter panel may add to its fields.
 */
public class CompareTypeModel {

	private final CompareType compareType;

	public CompareTypeModel(CompareType compareType) {
		this.compareType = compareType;
	}

	public String getId() {
		return compareType.getId();
	}

	/**
	 * A compare type of the model, of its own, which the caller may change.
	 */
	public CompareType createCompareType() {
		return new CompareType(compareType);
	}
}
