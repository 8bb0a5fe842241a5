// Stand-in for the platform's IComplexProperty: a property holding one nested entity of a given type.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
	IDataEntityType getComplexType();

	IDataEntityType getComplexType(Object dataEntity);

	String getRefIdPropName();

	IDataEntityProperty getRefIdProp();
}
