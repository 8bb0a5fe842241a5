// Stand-in for the platform's Auditable: an audited call that only times itself until closed (no audit host here).
package kd.bos.audit;

public class Auditable implements AutoCloseable {

	private final long start = System.currentTimeMillis();
	private long cost = -1;

	Auditable() {
	}

	@Override
	public void close() {
		if (cost < 0) {
			cost = System.currentTimeMillis() - start;
		}
	}
}
