package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The order a filtered list is sorted by: its fields, each ascending or descending, in the order
 * they were added.
 */
public class SortObject {

	private final List<String> fieldNames = new ArrayList<>();

	private final List<SortType> sortTypes = new ArrayList<>();

	/**
	 * Sorts by the field too; a field added again keeps its first place and takes the new order.
	 * A field that is not to be sorted is left out.
	 */
	public void addSortField(String fieldName, SortType sortType) {
		if (fieldName == null || sortType == null || sortType == SortType.NotOrder) {
			return;
		}
		int index = fieldNames.indexOf(fieldName);
		if (index >= 0) {
			sortTypes.set(index, sortType);
		} else {
			fieldNames.add(fieldName);
			sortTypes.add(sortType);
		}
	}

	public boolean isEmpty() {
		return fieldNames.isEmpty();
	}

	/**
	 * The order as a query takes it, such as "billno asc,createtime desc"; "" when there is
	 * none.
	 */
	public String getOrderBy() {
		StringBuilder orderBy = new StringBuilder();
		for (int i = 0; i < fieldNames.size(); i++) {
			if (orderBy.length() > 0) {
				orderBy.append(',');
			}
			orderBy.append(fieldNames.get(i)).append(sortTypes.get(i) == SortType.DESC ? " desc" : " asc");
		}
		return orderBy.toString();
	}
}
