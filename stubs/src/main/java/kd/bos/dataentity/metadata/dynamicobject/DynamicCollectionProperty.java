// Stand-in for the platform's DynamicCollectionProperty: a property holding the rows of an entry, typed by its item type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
	private static final long serialVersionUID = 1L;

	private DynamicObjectType itemType;

	public DynamicCollectionProperty() {
		propertyType = DynamicObjectCollection.class;
	}

	public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
		super(name, DynamicObjectCollection.class);
		setItemType(itemType);
	}

	@Override
	@ComplexPropertyAttribute(name = "ItemType")
	public IDataEntityType getItemType() {
		return itemType;
	}

	public void setItemType(IDataEntityType itemType) {
		this.itemType = (DynamicObjectType) itemType;
		if (this.itemType != null && getParent() != null) {
			this.itemType.setParent(getParent());
		}
	}

	public DynamicObjectType getDynamicCollectionItemPropertyType() {
		return itemType;
	}

	@Override
	public Class<?> getCollectionItemPropertyType() {
		return DynamicObject.class;
	}

	@Override
	public void setParent(DynamicObjectType parent) {
		super.setParent(parent);
		if (itemType != null && parent != null) {
			itemType.setParent(parent);
		}
	}

	/** A row's collection is made, empty, the first time it is read. */
	@Override
	protected Object createDefaultValue(DynamicObject dataEntity) {
		return new DynamicObjectCollection(itemType, dataEntity);
	}

	/** Keeps the given rows as this row's collection, owned by the row. */
	@Override
	public void setDTValue(DynamicObject dataEntity, Object value) {
		if (value instanceof DynamicObjectCollection) {
			((DynamicObjectCollection) value).setParent(dataEntity);
		}
		super.setDTValue(dataEntity, value);
	}

	@Override
	public void setDTValueFast(DynamicObject dataEntity, Object value) {
		if (value instanceof DynamicObjectCollection) {
			((DynamicObjectCollection) value).setParent(dataEntity);
		}
		super.setDTValueFast(dataEntity, value);
	}

	/** The copy gets its own copy of the item type, so trimming one does not trim the other. */
	@Override
	protected void afterClone() {
		super.afterClone();
		if (itemType != null) {
			try {
				itemType = (DynamicObjectType) itemType.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
