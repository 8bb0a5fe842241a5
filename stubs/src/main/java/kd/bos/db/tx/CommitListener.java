// Stand-in for the platform's CommitListener: told when a transaction has committed and when it has ended.
package kd.bos.db.tx;

public interface CommitListener {

	default void onCommitted() {
	}

	default void onEnded(boolean rollbacked) {
	}
}
