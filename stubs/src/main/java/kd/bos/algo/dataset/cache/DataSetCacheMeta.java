// Stand-in for the platform's DataSetCacheMeta: what is known of a cached data set without reading its rows (id, row count, row meta).
package kd.bos.algo.dataset.cache;

import kd.bos.algo.RowMeta;

public class DataSetCacheMeta {

	private final String cacheId;
	private final int rowCount;
	private final RowMeta rowMeta;

	public DataSetCacheMeta(String cacheId, int rowCount, RowMeta rowMeta) {
		this.cacheId = cacheId;
		this.rowCount = rowCount;
		this.rowMeta = rowMeta;
	}

	public String getCacheId() {
		return cacheId;
	}

	public int getRowCount() {
		return rowCount;
	}

	public RowMeta getRowMeta() {
		return rowMeta;
	}
}
