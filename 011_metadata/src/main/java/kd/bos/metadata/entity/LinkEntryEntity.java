package kd.bos.metadata.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LinkEntryProp;

/**
 * The rows that record where the rows of an entity (the bill head or an entry) come from: each
 * holds the source table, bill and row ids. It hangs below that entity.
 */
public class LinkEntryEntity extends EntryEntity {

	@Override
	protected EntryType createDataEntityType() {
		return new LinkEntryType();
	}

	/**
	 * The link rows' property, which conversion and tracking find the links by.
	 */
	@Override
	protected EntryProp createDynamicProperty() {
		EntryProp entry = super.createDynamicProperty();
		LinkEntryProp prop = new LinkEntryProp(entry.getName(), (DynamicObjectType) entry.getItemType());
		prop.setFkFieldName(entry.getFkFieldName());
		return prop;
	}
}
