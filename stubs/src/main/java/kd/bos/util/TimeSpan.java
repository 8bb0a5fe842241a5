// Stand-in for the platform's TimeSpan: measures the milliseconds a block of code takes.
package kd.bos.util;

public class TimeSpan implements AutoCloseable {

	private final long start = System.currentTimeMillis();
	private long end = -1;

	/** Milliseconds from creation to close, or so far while open. */
	public Long getCostMS() {
		return (end < 0 ? System.currentTimeMillis() : end) - start;
	}

	@Override
	public void close() {
		if (end < 0) {
			end = System.currentTimeMillis();
		}
	}
}
