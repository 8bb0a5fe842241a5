// Stand-in for the platform's clr ComplexProperty: a nested object of a Java class.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class ComplexProperty extends ClrProperty implements IComplexProperty {
	ComplexProperty(String name, Method getter, Method setter) {
		super(name, getter, setter);
	}

	/** The type of the getter's declared class. */
	@Override
	public IDataEntityType getComplexType() {
		return DataEntityType.getDataEntityType(getPropertyType());
	}

	/** The type of the object held, the declared one when none is. */
	@Override
	public IDataEntityType getComplexType(Object dataEntity) {
		Object value = dataEntity == null ? null : getValueFast(dataEntity);
		return value == null ? getComplexType() : kd.bos.dataentity.utils.OrmUtils.getDataEntityType(value);
	}

	@Override
	public String getRefIdPropName() {
		return null;
	}

	@Override
	public IDataEntityProperty getRefIdProp() {
		return null;
	}
}
