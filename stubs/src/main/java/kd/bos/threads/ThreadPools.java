// Stand-in for the platform's ThreadPools: makes named thread pools and runs one-off background tasks.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

public class ThreadPools {

	private ThreadPools() {
	}

	public static ThreadPool newFixedThreadPool(String name, int size) {
		return new ThreadPool(newExecutorService(name, size));
	}

	public static ThreadPool newCachedThreadPool(String name) {
		return newCachedThreadPool(name, 0, Integer.MAX_VALUE);
	}

	public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
		return new ThreadPool(newCachedExecutorService(name, coreSize, maxSize));
	}

	/** A pool of a fixed number of threads with an unbounded queue. */
	public static ExecutorService newExecutorService(String name, int size) {
		return new ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
				threadFactory(name));
	}

	/** A pool that grows to maxSize threads and lets idle ones above coreSize go after a minute. */
	public static ExecutorService newCachedExecutorService(String name, int coreSize, int maxSize) {
		return new ThreadPoolExecutor(coreSize, Math.max(1, maxSize), 60L, TimeUnit.SECONDS,
				new SynchronousQueue<>(), threadFactory(name), new ThreadPoolExecutor.CallerRunsPolicy());
	}

	/** Runs the task once on a new thread of its own, with a copy of the caller's request context. */
	public static void executeOnce(String name, Runnable task) {
		RequestContext rc = RequestContext.get();
		Thread thread = new Thread(() -> {
			ThreadPool.use(rc);
			task.run();
		}, name);
		thread.setDaemon(true);
		thread.start();
	}

	private static ThreadFactory threadFactory(String name) {
		AtomicInteger seq = new AtomicInteger();
		return r -> {
			Thread thread = new Thread(r, name + '-' + seq.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		};
	}
}
