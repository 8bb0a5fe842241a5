// Stand-in for the platform's ThreadPool: a named executor whose tasks run with a copy of the submitter's request context.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

public class ThreadPool {

	private final ExecutorService executor;

	ThreadPool(ExecutorService executor) {
		this.executor = executor;
	}

	public void execute(Runnable task) {
		execute(task, RequestContext.get());
	}

	public void execute(Runnable task, RequestContext rc) {
		executor.execute(() -> {
			RequestContext old = RequestContext.get();
			use(rc);
			try {
				task.run();
			} finally {
				RequestContext.set(old);
			}
		});
	}

	public <T> Future<T> submit(Callable<T> task) {
		RequestContext rc = RequestContext.get();
		return executor.submit(() -> {
			RequestContext old = RequestContext.get();
			use(rc);
			try {
				return task.call();
			} finally {
				RequestContext.set(old);
			}
		});
	}

	/** Sets a copy of the context on this thread, or none. */
	static void use(RequestContext rc) {
		if (rc == null) {
			RequestContext.set(null);
		} else {
			RequestContext.copyAndSet(rc);
		}
	}
}
