// Stand-in for the platform's ParamCell: the value that takes effect for an organisation, with the key of the row it came from.
package kd.bos.entity.param;

public class ParamCell {

	private final ParamKey key;
	private final Object value;
	private final boolean lock;
	private final boolean ownLock;

	public ParamCell(ParamKey key, Object value, boolean lock, boolean ownLock) {
		this.key = key;
		this.value = value;
		this.lock = lock;
		this.ownLock = ownLock;
	}

	/** The key of the organisation whose row gives the value. */
	public ParamKey getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	/** Whether the value is locked. */
	public boolean isLock() {
		return lock;
	}

	/** Whether the lock was set by the organisation asked about itself. */
	public boolean isOwnLock() {
		return ownLock;
	}
}
