// Stand-in for the platform's RowUtil: copies a row's values out of its DataSet.
package kd.bos.algo;

import kd.bos.algo.dataset.AbstractRow;
import kd.bos.algo.dataset.ArrayRow;

public class RowUtil {

	private RowUtil() {
	}

	/** A row holding its own copy of the values, valid after the DataSet moves on or closes. */
	public static Row persist(Row row) {
		return new ArrayRow(((AbstractRow) row).getRowMeta(), toArray(row));
	}

	public static Object[] toArray(Row row) {
		Object[] values = new Object[((AbstractRow) row).getRowMeta().getFieldCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = row.get(i);
		}
		return values;
	}
}
