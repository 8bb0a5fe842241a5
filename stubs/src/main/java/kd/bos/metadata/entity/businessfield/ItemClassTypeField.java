// Stand-in for the platform's ItemClassTypeField: a field naming the entity an item class field refers to, chosen among the entities it lists.
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.entity.property.ItemClassTypeProp;

public class ItemClassTypeField extends kd.bos.metadata.entity.commonfield.Field<ItemClassTypeProp> {

	private List<String> itemTypes = new ArrayList<>();

	/** The ids of the base data entities the field may name. */
	@CollectionPropertyAttribute(collectionItemPropertyType = String.class)
	public List<String> getItemTypes() {
		return itemTypes;
	}

	public void setItemTypes(List<String> itemTypes) {
		this.itemTypes = itemTypes;
	}

	@Override
	protected ItemClassTypeProp createDynamicProperty() {
		return new ItemClassTypeProp();
	}

	@Override
	protected void setDynamicProperty(ItemClassTypeProp prop) {
		super.setDynamicProperty(prop);
		prop.setBaseEntityIds(new ArrayList<>(itemTypes));
	}
}
