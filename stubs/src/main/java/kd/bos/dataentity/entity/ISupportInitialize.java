// Stand-in for the platform's ISupportInitialize: objects told when bulk initialisation begins and ends.
package kd.bos.dataentity.entity;

public interface ISupportInitialize {
	void beginInit();

	void endInit();

	/** True between beginInit and endInit. */
	boolean isInitialized();
}
