// Stand-in for the platform's TXHandle: one transaction scope, closed by try-with-resources.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class TXHandle implements AutoCloseable {

	private static final Log log = LogFactory.getLog(TXHandle.class);

	/** The transaction that this scope runs in; null where the scope runs without one. */
	private final Transaction tx;
	/** True where this scope began the transaction and so ends it. */
	private final boolean owner;
	private boolean closed;

	TXHandle(Transaction tx, boolean owner) {
		this.tx = tx;
		this.owner = owner;
	}

	/** Opens a scope that begins a transaction of its own. */
	static TXHandle begin() {
		return new TXHandle(new Transaction(), true);
	}

	/** Opens a scope that joins the transaction of the given scope. */
	static TXHandle join(TXHandle outer) {
		return new TXHandle(outer.tx, false);
	}

	/** Opens a scope that runs without a transaction. */
	static TXHandle none() {
		return new TXHandle(null, true);
	}

	boolean inTransaction() {
		return tx != null;
	}

	Connection getConnection() {
		return tx == null ? null : tx.connection();
	}

	void addCommitListener(CommitListener listener) {
		tx.listeners.add(listener);
	}

	/** The transaction rolls back when its first scope closes, whatever the other scopes do. */
	public void markRollback() {
		if (tx != null) {
			tx.rollbackOnly = true;
		}
	}

	@Override
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		TX.pop(this);
		if (owner && tx != null) {
			tx.end();
		}
	}

	private static class Transaction {

		private Connection con;
		private boolean rollbackOnly;
		private final List<CommitListener> listeners = new ArrayList<>();

		Connection connection() {
			if (con == null) {
				con = DB.getConnection();
				try {
					con.setAutoCommit(false);
				} catch (SQLException e) {
					throw new KDException(e, BosErrorCode.sQL, e.getMessage());
				}
			}
			return con;
		}

		void end() {
			boolean rollbacked = rollbackOnly;
			if (con != null) {
				try {
					if (rollbackOnly) {
						con.rollback();
					} else {
						con.commit();
					}
				} catch (SQLException e) {
					rollbacked = true;
					try {
						con.rollback();
					} catch (SQLException ex) {
						log.error(ex);
					}
					throw new KDException(e, BosErrorCode.sQL, e.getMessage());
				} finally {
					try {
						con.close();
					} catch (SQLException e) {
						log.error(e);
					}
					tell(rollbacked);
				}
			} else {
				tell(rollbacked);
			}
		}

		private void tell(boolean rollbacked) {
			for (CommitListener listener : listeners) {
				if (!rollbacked) {
					listener.onCommitted();
				}
				listener.onEnded(rollbacked);
			}
		}
	}
}
