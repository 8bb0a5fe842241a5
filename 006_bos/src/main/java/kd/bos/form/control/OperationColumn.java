package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.form.operatecol.OperationColItem;

/**
 * 操作列: a grid column of operation links; each row shows its own copy of the links, which the
 * grid's listeners may hide or lock row by row.
 */
public class OperationColumn extends Container {

	private List<OperationColItem> operationColItems = new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = OperationColItem.class)
	public List<OperationColItem> getOperationColItems() {
		return operationColItems;
	}

	public void setOperationColItems(List<OperationColItem> operationColItems) {
		this.operationColItems = operationColItems;
	}

	/**
	 * The links of one row as the client shows them.
	 */
	public Object getBindingOperationColItems(List<OperationColItem> rowItems) {
		List<Map<String, Object>> data = new ArrayList<>();
		for (OperationColItem item : rowItems) {
			data.add(item.createControl());
		}
		return data;
	}
}
