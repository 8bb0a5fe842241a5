// Stand-in for the platform's GroupbyDataSet: groups a DataSet's rows and sums their fields.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.dataset.MemoryDataSet;

public class GroupbyDataSet {

	private final DataSet source;
	private final String[] groupFields;
	private final List<String> sumFields = new ArrayList<>();

	public GroupbyDataSet(DataSet source, String[] groupFields) {
		this.source = source;
		this.groupFields = groupFields == null ? new String[0] : groupFields;
	}

	public GroupbyDataSet sum(String field) {
		sumFields.add(field);
		return this;
	}

	/** One row a group: the group fields, then each sum under its field's name. */
	public DataSet finish() {
		return MemoryDataSet.groupSum(source, groupFields, sumFields);
	}
}
