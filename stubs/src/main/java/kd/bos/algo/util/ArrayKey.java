// Stand-in for the platform's ArrayKey: an array of values usable as a map key, equal when the values are equal in order.
package kd.bos.algo.util;

import java.util.Arrays;

public class ArrayKey {

	private final Object[] values;

	public ArrayKey(Object[] values) {
		this.values = values;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ArrayKey && Arrays.equals(values, ((ArrayKey) obj).values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
