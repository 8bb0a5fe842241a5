// Stand-in for the platform's DataSetCacheSpi: reads and drops cached data sets (kept by CachedDataSet) by their meta.
package kd.bos.algo.dataset.cache;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.Row;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DataSetCacheSpi {

	/** The meta of the cached set; a KDException when it was released or has timed out. */
	public DataSetCacheMeta getMeta(String cacheId) {
		CachedDataSet cds = find(cacheId);
		return new DataSetCacheMeta(cacheId, cds.getRowCount(), cds.getRowMeta());
	}

	/** The rows from start, at most limit of them. */
	public List<Row> getList(DataSetCacheMeta meta, int start, int limit) {
		return new ArrayList<>(find(meta.getCacheId()).getList(start, limit));
	}

	public void delete(DataSetCacheMeta meta) {
		find(meta.getCacheId()).close();
	}

	private static CachedDataSet find(String cacheId) {
		CachedDataSet cds = Algo.getCacheDataSet(cacheId);
		if (cds == null) {
			throw new KDException(BosErrorCode.bOS, "cached data set " + cacheId + " not found");
		}
		return cds;
	}
}
