package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A field control shown as a column of an entry grid.
 */
public class EntryFieldAp extends FieldAp {

	/**
	 * The grid columns of the field: one map with its data index (the key in lower case), header,
	 * editor and display settings.
	 */
	public List<Object> createColumns() {
		Map<String, Object> col = createControl();
		col.put("dataIndex", getKey().toLowerCase());
		col.put("header", getName());
		List<Object> cols = new ArrayList<>(1);
		cols.add(col);
		return cols;
	}
}
