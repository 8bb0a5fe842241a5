// Stand-in for the platform's DynamicCollectionProperty: a property holding the rows of an entry, typed by its item type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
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

	/**
	 * Rows set again to what they held (row by row the same values, a base data by its id, an id whether it is kept
	 * as a number or as text, the rows' own keys aside) are no change: no one is told, as of a simple property set
	 * to its value.
	 */
	@Override
	protected void onPropertyChanged(DynamicObject dataEntity, Object newValue, Object oldValue) {
		if (!sameRows(oldValue, newValue)) {
			super.onPropertyChanged(dataEntity, newValue, oldValue);
		}
	}

	private static boolean sameRows(Object oldValue, Object newValue) {
		if (!(oldValue instanceof DynamicObjectCollection) || !(newValue instanceof DynamicObjectCollection)
				|| ((DynamicObjectCollection) oldValue).size() != ((DynamicObjectCollection) newValue).size()) {
			return false;
		}
		DynamicObjectCollection olds = (DynamicObjectCollection) oldValue;
		DynamicObjectCollection news = (DynamicObjectCollection) newValue;
		for (int i = 0; i < news.size(); i++) {
			DynamicObjectType type = news.get(i).getDynamicObjectType();
			for (IDataEntityProperty prop : type.getProperties()) {
				if (prop == type.getPrimaryKey()) {
					continue;
				}
				Object before = prop.getValue(olds.get(i));
				Object after = prop.getValue(news.get(i));
				if (before instanceof DynamicObject && after instanceof DynamicObject) {
					before = ((DynamicObject) before).getPkValue();
					after = ((DynamicObject) after).getPkValue();
				}
				if (!String.valueOf(before).equals(String.valueOf(after))) {
					return false;
				}
			}
		}
		return true;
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
