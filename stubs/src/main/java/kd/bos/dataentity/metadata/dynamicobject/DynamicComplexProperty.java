// Stand-in for the platform's DynamicComplexProperty: a property holding one referenced row, with its id in a second property.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {
	private static final long serialVersionUID = 1L;

	private transient IDataEntityType complexType;
	private String refIdPropName;

	public DynamicComplexProperty() {
		propertyType = DynamicObject.class;
	}

	public DynamicComplexProperty(String name, IDataEntityType complexType) {
		super(name, DynamicObject.class);
		this.complexType = complexType;
	}

	@Override
	public IDataEntityType getComplexType() {
		return complexType;
	}

	/** The type of the row held by dataEntity; this property's type when it holds none. */
	@Override
	public IDataEntityType getComplexType(Object dataEntity) {
		Object value = dataEntity == null ? null : getValueFast(dataEntity);
		return value instanceof DynamicObject ? ((DynamicObject) value).getDynamicObjectType() : complexType;
	}

	public DynamicObjectType getDynamicComplexPropertyType() {
		return (DynamicObjectType) complexType;
	}

	public void setComplexType(IDataEntityType complexType) {
		this.complexType = complexType;
	}

	/** The name of the simple property that holds the referenced row's id, such as "org_id". */
	@Override
	@SimplePropertyAttribute
	public String getRefIdPropName() {
		return refIdPropName;
	}

	public void setRefIdPropName(String refIdPropName) {
		this.refIdPropName = refIdPropName;
	}

	@Override
	public IDataEntityProperty getRefIdProp() {
		return refIdPropName == null || getParent() == null ? null : getParent().getProperty(refIdPropName);
	}

	/**
	 * Keeps the referenced row and writes its id into the id property; a key written in place of a row is the id, and
	 * the row is read by it when the object is loaded again.
	 */
	@Override
	public void setDTValue(DynamicObject dataEntity, Object value) {
		super.setDTValue(dataEntity, value);
		IDataEntityProperty refIdProp = getRefIdProp();
		if (refIdProp instanceof DynamicProperty) {
			DynamicProperty idProp = ((DynamicProperty) refIdProp).findTrueProperty(dataEntity);
			idProp.setDTValueFast(dataEntity, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
			dataEntity.getLastDirty().set(idProp.getOrdinal());
			dataEntity.getDataEntityState().setDirty(idProp.getOrdinal(), true);
		}
	}
}
