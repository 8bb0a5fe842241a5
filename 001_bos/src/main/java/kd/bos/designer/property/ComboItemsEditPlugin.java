package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.entity.ValueMapItem;

/**
 * The property dialog of a combo field's items.
 */
public class ComboItemsEditPlugin extends AbstractPropertyPlugin {

	/**
	 * The items of a combo as the designer serializes them: a list of value map items under
	 * "Items".
	 */
	public static class ComboJsonSerializer {

		private List<ValueMapItem> items = new ArrayList<>();

		@CollectionPropertyAttribute(collectionItemPropertyType = ValueMapItem.class)
		public List<ValueMapItem> getItems() {
			return items;
		}

		public void setItems(List<ValueMapItem> items) {
			this.items = items;
		}
	}
}
