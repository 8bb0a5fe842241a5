// Stand-in for the platform's CachedDataSetBuilder: collects rows into a CachedDataSet.
package kd.bos.algo.dataset.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;

public class CachedDataSetBuilder {

	private final RowMeta rowMeta;
	private final CacheHint hint;
	private final List<Row> rows = new ArrayList<>();

	public CachedDataSetBuilder(RowMeta rowMeta, CacheHint hint, String name) {
		this.rowMeta = rowMeta;
		this.hint = hint;
	}

	public void append(Iterator<Row> source) {
		source.forEachRemaining(row -> rows.add(RowUtil.persist(row)));
	}

	public CachedDataSet build() {
		return new CachedDataSet(rowMeta, rows, hint);
	}
}
