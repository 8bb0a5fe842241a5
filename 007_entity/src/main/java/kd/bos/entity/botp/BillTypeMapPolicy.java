package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

/**
 * The bill type mappings of a conversion rule, in order.
 */
public class BillTypeMapPolicy {

	private List<BillTypeMapItem> items = new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = BillTypeMapItem.class)
	public List<BillTypeMapItem> getItems() {
		return items;
	}

	public void setItems(List<BillTypeMapItem> items) {
		this.items = items;
	}
}
