// Stand-in for the platform's ListOperationColumnDesc: a list column of operation links; each row gets its own copy of the links.
package kd.bos.list.column;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.operatecol.OperationColItem;

public class ListOperationColumnDesc extends AbstractColumnDesc {

	private final String key;
	private final List<OperationColItem> items;

	public ListOperationColumnDesc(String key, List<OperationColItem> items) {
		this.key = key;
		this.items = items == null ? new ArrayList<>() : items;
	}

	@Override
	public String getKey() {
		return key;
	}

	public List<OperationColItem> getItems() {
		return items;
	}

	/** The links of one row as the client shows them. */
	public Object getBindingOperationColItems(List<OperationColItem> rowItems) {
		List<Map<String, Object>> data = new ArrayList<>();
		for (OperationColItem item : rowItems) {
			data.add(item.createControl());
		}
		return data;
	}
}
