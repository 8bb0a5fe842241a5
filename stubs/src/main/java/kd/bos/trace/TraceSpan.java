// Stand-in for the platform's TraceSpan: a plain span that only times itself from creation to close; reports nowhere (no tracing host).
package kd.bos.trace;

public class TraceSpan implements AutoCloseable {

	private final long start = System.nanoTime();
	private long elapsedNanos = -1;

	TraceSpan() {
	}

	/** Tags go to a tracing host, which this setup has not. */
	public void addTag(String key, String value) {
	}

	/** Milliseconds from creation to close, or so far while open. */
	public long getCost() {
		return (elapsedNanos < 0 ? System.nanoTime() - start : elapsedNanos) / 1000000L;
	}

	@Override
	public void close() {
		if (elapsedNanos < 0) {
			elapsedNanos = System.nanoTime() - start;
		}
	}
}
