// Stand-in for the platform's OutValue: a holder a method fills with a result for its caller.
package kd.bos.entity.formula;

public class OutValue<T> {
	private T value;

	public OutValue() {
	}

	public OutValue(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
