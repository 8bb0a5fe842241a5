// Stand-in for the platform's JoinDataSet: joins two DataSets on equal fields and selects from both.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.dataset.MemoryDataSet;

public class JoinDataSet {

	private final DataSet left;
	private final DataSet right;
	private final List<String[]> onFields = new ArrayList<>();
	private String[] leftSelect;
	private String[] rightSelect;

	public JoinDataSet(DataSet left, DataSet right) {
		this.left = left;
		this.right = right;
	}

	/** Rows match where the left field equals the right field. */
	public JoinDataSet on(String leftField, String rightField) {
		onFields.add(new String[] { leftField, rightField });
		return this;
	}

	/** Fields of either side, by name: each is taken from the left side where it has it, else from the right. */
	public JoinDataSet select(String[] fields) {
		List<String> leftFields = new ArrayList<>();
		List<String> rightFields = new ArrayList<>();
		for (String field : fields) {
			(left.getRowMeta().getFieldIndex(field, false) >= 0 ? leftFields : rightFields).add(field);
		}
		return select(leftFields.toArray(new String[0]), rightFields.toArray(new String[0]));
	}

	public JoinDataSet select(String[] leftFields, String[] rightFields) {
		this.leftSelect = leftFields;
		this.rightSelect = rightFields;
		return this;
	}

	/** The joined rows, with the selected fields (all of both sides where none are selected). */
	public DataSet finish() {
		return MemoryDataSet.join(left, right, onFields, leftSelect, rightSelect);
	}
}
