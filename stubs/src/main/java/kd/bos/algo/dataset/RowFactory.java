// Stand-in for the platform's RowFactory: makes a row of given fields and values.
package kd.bos.algo.dataset;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class RowFactory {

	private RowFactory() {
	}

	public static Row createRow(RowMeta rowMeta, Object[] values) {
		return new ArrayRow(rowMeta, values);
	}
}
