package kd.bos.filter;

import kd.bos.entity.filter.CompareCategory;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterMetadata;

/**
 * Reads the compare types a filter panel's configuration may add to its fields: those of the
 * filter metadata, in all their groups.
 */
public class CompareTypeQuery {

	private CompareTypeQuery() {
	}

	public static CompareTypeModelCollection getCompareTypeModelCollection() {
		CompareTypeModelCollection models = new CompareTypeModelCollection();
		for (CompareCategory category : FilterMetadata.get().getCompareCategories()) {
			for (CompareType compareType : category.getCompareTypes()) {
				models.add(new CompareTypeModel(compareType));
			}
		}
		return models;
	}
}
