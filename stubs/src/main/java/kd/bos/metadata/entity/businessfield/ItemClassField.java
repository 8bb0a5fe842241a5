// Stand-in for the platform's ItemClassField: a field holding a row of the entity its type field names.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.metadata.entity.commonfield.Field;

public class ItemClassField extends BasedataField {

	private String typeFieldId;

	/** Id of the item class type field that names the entity. */
	@SimplePropertyAttribute
	public String getTypeFieldId() {
		return typeFieldId;
	}

	public void setTypeFieldId(String typeFieldId) {
		this.typeFieldId = typeFieldId;
	}

	@Override
	protected BasedataProp createDynamicProperty() {
		ItemClassProp prop = new ItemClassProp();
		Field<?> typeField = getFieldById(typeFieldId);
		prop.setTypePropName(typeField == null ? null : typeField.getKey());
		return prop;
	}
}
