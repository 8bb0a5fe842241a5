// Stand-in for the platform's FTFilter: a condition of a full-text search.
package kd.bos.fulltext;

public class FTFilter {

	private final String field;
	private final FTCompare compare;
	private final FTValue value;

	public FTFilter(String field, FTCompare compare, FTValue value) {
		this.field = field;
		this.compare = compare;
		this.value = value;
	}

	@Override
	public String toString() {
		return field + " " + compare + " " + value;
	}
}
