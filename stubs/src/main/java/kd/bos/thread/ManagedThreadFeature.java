// Stand-in for the platform's ManagedThreadFeature: marks the span of work a timer or pool thread does for a request, here with its start and end time.
package kd.bos.thread;

public class ManagedThreadFeature {

	private long startTime;
	private long endTime;

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public void end() {
		endTime = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return Thread.currentThread().getName() + " " + (endTime - startTime) + " ms";
	}
}
