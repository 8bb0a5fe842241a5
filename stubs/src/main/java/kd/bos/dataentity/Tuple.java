// Stand-in for the platform's Tuple: an immutable pair of values.
package kd.bos.dataentity;

import java.io.Serializable;
import java.util.Objects;

public class Tuple<T1, T2> implements Serializable {
	private static final long serialVersionUID = 1L;

	public final T1 item1;
	public final T2 item2;

	public Tuple(T1 item1, T2 item2) {
		this.item1 = item1;
		this.item2 = item2;
	}

	public static <T1, T2> Tuple<T1, T2> create(T1 item1, T2 item2) {
		return new Tuple<>(item1, item2);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Tuple)) {
			return false;
		}
		Tuple<?, ?> other = (Tuple<?, ?>) obj;
		return Objects.equals(item1, other.item1) && Objects.equals(item2, other.item2);
	}

	@Override
	public int hashCode() {
		return Objects.hash(item1, item2);
	}

	@Override
	public String toString() {
		return "(" + item1 + ", " + item2 + ")";
	}
}
