// Stand-in for the platform's ParamRow: the value an organisation stored for one parameter item, and whether it locked it for its subordinates.
package kd.bos.entity.param;

public class ParamRow {

	private final Object value;
	private final boolean lock;

	public ParamRow(Object value, boolean lock) {
		this.value = value;
		this.lock = lock;
	}

	public Object getValue() {
		return value;
	}

	public boolean isLock() {
		return lock;
	}
}
