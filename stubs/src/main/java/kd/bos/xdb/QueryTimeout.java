// Stand-in for the platform's QueryTimeout: sets the query timeout of this thread's statements until closed.
package kd.bos.xdb;

public class QueryTimeout implements AutoCloseable {

	private static final ThreadLocal<Integer> SECONDS = new ThreadLocal<>();

	private final Integer previous;

	public QueryTimeout(int seconds) {
		this.previous = SECONDS.get();
		SECONDS.set(seconds);
	}

	/** The timeout in seconds that statements of this thread get now, 0 for none. */
	public static int get() {
		Integer seconds = SECONDS.get();
		return seconds == null || seconds < 0 ? 0 : seconds;
	}

	@Override
	public void close() {
		if (previous == null) {
			SECONDS.remove();
		} else {
			SECONDS.set(previous);
		}
	}
}
