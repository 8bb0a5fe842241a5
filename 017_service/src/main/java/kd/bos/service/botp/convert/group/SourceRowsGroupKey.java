package kd.bos.service.botp.convert.group;

import java.util.Arrays;

/**
 * The values of the group-by fields of a source row; rows with equal values go into one target
 * bill, entry row or sub-entry row.
 */
public class SourceRowsGroupKey {

	private final Object[] values;

	public SourceRowsGroupKey(Object[] values) {
		this.values = values;
		for (int i = 0; i < values.length; i++) {
			// Numbers of different types (Long 1, Integer 1) group together.
			if (values[i] instanceof Number && !(values[i] instanceof java.math.BigDecimal)
					&& (!(values[i] instanceof Double || values[i] instanceof Float)
							|| ((Number) values[i]).doubleValue() % 1 == 0)) {
				values[i] = ((Number) values[i]).longValue();
			}
		}
	}

	public Object[] getValues() {
		return values;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SourceRowsGroupKey && Arrays.deepEquals(values, ((SourceRowsGroupKey) obj).values);
	}

	@Override
	public int hashCode() {
		return Arrays.deepHashCode(values);
	}

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
