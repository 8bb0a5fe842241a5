// Stand-in for the platform's ICollectionProperty: a property holding a list of entities of an item type.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
	IDataEntityType getItemType();

	Class<?> getCollectionItemPropertyType();
}
