// Stand-in for the platform's array row: a Row holding its values in an array.
package kd.bos.algo.dataset;

import kd.bos.algo.RowMeta;

public class ArrayRow extends AbstractRow {

	private final Object[] values;

	public ArrayRow(RowMeta rowMeta, Object[] values) {
		super(rowMeta);
		this.values = values;
	}

	@Override
	public Object get(int index) {
		return values[index];
	}
}
