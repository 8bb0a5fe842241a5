// Stand-in for the platform's CachedDataSet: rows kept in memory under a cache id, read by position.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CachedDataSet implements AutoCloseable {

	private static final Map<String, CachedDataSet> caches = new ConcurrentHashMap<>();

	private final String cacheId = UUID.randomUUID().toString();
	private final RowMeta rowMeta;
	private final List<Row> rows;
	private final long timeoutMillis;
	private volatile long lastUsed = System.currentTimeMillis();

	/** Caches the rows under a new id; they are dropped when closed or unused for the hint's timeout. */
	public CachedDataSet(RowMeta rowMeta, List<Row> rows, CacheHint hint) {
		this.rowMeta = rowMeta;
		this.rows = Collections.unmodifiableList(new ArrayList<>(rows));
		this.timeoutMillis = hint.getTimeoutMillis();
		caches.put(cacheId, this);
	}

	/** The cached set of that id; null where it was closed or has timed out. */
	static CachedDataSet get(String cacheId) {
		long now = System.currentTimeMillis();
		caches.values().removeIf(cds -> now - cds.lastUsed > cds.timeoutMillis);
		CachedDataSet cds = caches.get(cacheId);
		if (cds != null) {
			cds.lastUsed = now;
		}
		return cds;
	}

	public String getCacheId() {
		return cacheId;
	}

	public RowMeta getRowMeta() {
		return rowMeta;
	}

	public int getRowCount() {
		return rows.size();
	}

	/** The rows from start, at most limit of them. */
	public List<Row> getList(int start, int limit) {
		lastUsed = System.currentTimeMillis();
		int from = Math.min(Math.max(start, 0), rows.size());
		int to = Math.min(from + Math.max(limit, 0), rows.size());
		return rows.subList(from, to);
	}

	public Iterator<Row> iterator(int start, int limit) {
		return getList(start, limit).iterator();
	}

	@Override
	public void close() {
		caches.remove(cacheId);
	}
}
