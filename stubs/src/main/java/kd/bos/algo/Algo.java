// Stand-in for the platform's Algo: makes in-memory DataSets and finds the cached ones by their id.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.dataset.MemoryDataSet;

public class Algo {

	private final String algoKey;

	private Algo(String algoKey) {
		this.algoKey = algoKey;
	}

	public static Algo create(String algoKey) {
		return new Algo(algoKey);
	}

	public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
		return new DataSetBuilder(rowMeta);
	}

	/** A DataSet of the rows' values, one a field in field order. */
	public DataSet createDataSet(Iterator<Object[]> rows, RowMeta rowMeta) {
		List<Object[]> values = new ArrayList<>();
		rows.forEachRemaining(values::add);
		return new MemoryDataSet(rowMeta, values);
	}

	/** The cached set of that id; null where it was closed or has timed out. */
	public static CachedDataSet getCacheDataSet(String cacheId) {
		return CachedDataSet.get(cacheId);
	}

	@Override
	public String toString() {
		return algoKey;
	}
}
