// Stand-in for the platform's DtsExcludeSyncContext: marks, while open, that the thread's writes are not sent to the data synchronisation service (none runs here).
package kd.bos.orm.datasync;

public class DtsExcludeSyncContext implements AutoCloseable {

	private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

	private DtsExcludeSyncContext() {
		DEPTH.set(DEPTH.get() + 1);
	}

	public static DtsExcludeSyncContext create() {
		return new DtsExcludeSyncContext();
	}

	/** Whether the thread's writes are excluded now. */
	public static boolean isExcluded() {
		return DEPTH.get() > 0;
	}

	@Override
	public void close() {
		DEPTH.set(Math.max(0, DEPTH.get() - 1));
	}
}
