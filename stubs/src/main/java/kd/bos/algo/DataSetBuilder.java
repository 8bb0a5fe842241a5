// Stand-in for the platform's DataSetBuilder: collects rows into an in-memory DataSet.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.dataset.MemoryDataSet;

public class DataSetBuilder {

	private final RowMeta rowMeta;
	private final List<Object[]> rows = new ArrayList<>();

	DataSetBuilder(RowMeta rowMeta) {
		this.rowMeta = rowMeta;
	}

	/** Adds the row's values, one a field of this builder, taken by position. */
	public DataSetBuilder append(Row row) {
		Object[] values = new Object[rowMeta.getFieldCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = row.get(i);
		}
		rows.add(values);
		return this;
	}

	public DataSet build() {
		return new MemoryDataSet(rowMeta, new ArrayList<>(rows));
	}
}
