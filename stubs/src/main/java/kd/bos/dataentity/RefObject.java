// Stand-in for the platform's RefObject: a holder through which a method hands a value back to its caller.
package kd.bos.dataentity;

public class RefObject<T> {
	private T value;

	public RefObject() {
	}

	public RefObject(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
