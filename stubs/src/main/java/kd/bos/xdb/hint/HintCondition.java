// Stand-in for the platform's HintCondition: a sharding hint on a field and its values.
package kd.bos.xdb.hint;

import kd.bos.xdb.sharding.sql.FilterType;

public class HintCondition {

	private final String field;
	private final FilterType filterType;
	private final Object value;

	public HintCondition(String field, FilterType filterType, Object value) {
		this.field = field;
		this.filterType = filterType;
		this.value = value;
	}

	@Override
	public String toString() {
		return field + " " + filterType + " " + value;
	}
}
