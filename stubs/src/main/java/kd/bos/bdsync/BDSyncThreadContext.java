// Stand-in for the platform's BDSyncThreadContext: marks the thread's base-data sync scene; nothing syncs here.
package kd.bos.bdsync;

public class BDSyncThreadContext implements AutoCloseable {

	private final String scene;

	private BDSyncThreadContext(String scene) {
		this.scene = scene;
	}

	public static BDSyncThreadContext create(String scene) {
		return new BDSyncThreadContext(scene);
	}

	@Override
	public void close() {
	}

	@Override
	public String toString() {
		return scene;
	}
}
