// Stand-in for the platform's distributed lock: a named lock shared by everything in this process (one server here).
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DLock implements AutoCloseable {

	private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

	private final ReentrantLock lock;

	private DLock(String name) {
		this.lock = LOCKS.computeIfAbsent(name, k -> new ReentrantLock());
	}

	public static DLock create(String name) {
		return new DLock(name);
	}

	public static DLock create(String name, String description) {
		return new DLock(name);
	}

	/** Asks for quick release of an abandoned lock; a lock in one process is never abandoned. */
	public DLock fastMode() {
		return this;
	}

	public void lock() {
		lock.lock();
	}

	public boolean tryLock() {
		return lock.tryLock();
	}

	public boolean tryLock(long timeoutMillis) {
		try {
			return lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public void unlock() {
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}

	/** Releases every hold this thread has on the lock. */
	@Override
	public void close() {
		while (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}
}
