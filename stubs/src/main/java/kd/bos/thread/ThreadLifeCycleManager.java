// Stand-in for the platform's ThreadLifeCycleManager: wraps work handed to a pool thread; here there is no per-thread state to set up or clear.
package kd.bos.thread;

public class ThreadLifeCycleManager {

	private ThreadLifeCycleManager() {
	}

	public static Runnable wrapRunnable(Runnable runnable) {
		return runnable;
	}
}
