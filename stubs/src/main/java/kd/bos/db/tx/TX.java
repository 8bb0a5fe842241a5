// Stand-in for the platform's TX: opens transaction scopes over the embedded database connection.
package kd.bos.db.tx;

import java.sql.Connection;
import java.util.ArrayDeque;
import java.util.Deque;

public class TX {

	/** The open scopes of this thread, the innermost first. */
	private static final ThreadLocal<Deque<TXHandle>> scopes = ThreadLocal.withInitial(ArrayDeque::new);

	private TX() {
	}

	/** Joins the running transaction, or begins one where none runs. */
	public static TXHandle required() {
		return required(null);
	}

	public static TXHandle required(String name) {
		TXHandle current = scopes.get().peek();
		return push(current != null && current.inTransaction() ? TXHandle.join(current) : TXHandle.begin());
	}

	/** Begins a transaction of its own; the running one waits until this scope closes. */
	public static TXHandle requiresNew() {
		return requiresNew(null);
	}

	public static TXHandle requiresNew(String name) {
		return push(TXHandle.begin());
	}

	/** Runs without a transaction until this scope closes. */
	public static TXHandle notSupported() {
		return push(TXHandle.none());
	}

	public static TXHandle beginRequired() {
		return required();
	}

	public static TXHandle beginNew() {
		return requiresNew();
	}

	/** A listener on the running transaction; with none running, the work is done and it is told at once. */
	public static void addCommitListener(CommitListener listener) {
		TXHandle current = scopes.get().peek();
		if (current != null && current.inTransaction()) {
			current.addCommitListener(listener);
		} else {
			listener.onCommitted();
			listener.onEnded(false);
		}
	}

	/** A request that ends in this exception rolls back its running transaction. */
	public static void setResponseException(Throwable e) {
		TXHandle current = scopes.get().peek();
		if (current != null) {
			current.markRollback();
		}
	}

	/** The connection of this thread's running transaction, null where none runs. */
	public static Connection getConnection() {
		TXHandle current = scopes.get().peek();
		return current == null ? null : current.getConnection();
	}

	private static TXHandle push(TXHandle handle) {
		scopes.get().push(handle);
		return handle;
	}

	static void pop(TXHandle handle) {
		scopes.get().remove(handle);
	}
}
