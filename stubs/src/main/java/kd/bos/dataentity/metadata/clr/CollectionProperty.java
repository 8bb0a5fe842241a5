// Stand-in for the platform's clr CollectionProperty: a list of items of a Java class.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class CollectionProperty extends ClrProperty implements ICollectionProperty {
	private final Class<?> itemClass;

	CollectionProperty(String name, Method getter, Method setter, Class<?> itemClass) {
		super(name, getter, setter);
		this.itemClass = itemClass;
	}

	@Override
	public IDataEntityType getItemType() {
		return DataEntityType.getDataEntityType(itemClass);
	}

	@Override
	public Class<?> getCollectionItemPropertyType() {
		return itemClass;
	}
}
