// Stand-in for the platform's DynamicProperty: one property of a DynamicObjectType, read and written by its ordinal.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.dataentity.entity.DataStorage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.exception.ORMArgInvalidException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public abstract class DynamicProperty implements IDataEntityProperty, Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String alias;
	private LocaleString displayName;
	private String tableGroup;
	private boolean dbIgnore;
	private boolean readOnly;
	protected Class<?> propertyType;
	private transient DynamicObjectType parent;
	private int ordinal = -1;
	private boolean enableNull;

	protected DynamicProperty() {
	}

	protected DynamicProperty(String name, Class<?> propertyType) {
		this.name = name;
		this.propertyType = propertyType;
	}

	@Override
	@SimplePropertyAttribute
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	@SimplePropertyAttribute
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	@SimplePropertyAttribute
	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@Override
	@SimplePropertyAttribute
	public String getTableGroup() {
		return tableGroup;
	}

	public void setTableGroup(String tableGroup) {
		this.tableGroup = tableGroup;
	}

	@Override
	@SimplePropertyAttribute
	public boolean isDbIgnore() {
		return dbIgnore;
	}

	public void setDbIgnore(boolean dbIgnore) {
		this.dbIgnore = dbIgnore;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/** Whether an empty value reads as null rather than as zero. */
	public boolean isEnableNull() {
		return enableNull;
	}

	public void setEnableNull(boolean enableNull) {
		this.enableNull = enableNull;
	}

	@Override
	public Class<?> getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(Class<?> propertyType) {
		this.propertyType = propertyType;
	}

	@Override
	public DynamicObjectType getParent() {
		return parent;
	}

	public void setParent(DynamicObjectType parent) {
		this.parent = parent;
	}

	@Override
	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	@Override
	public boolean hasDefaultValue() {
		return false;
	}

	@Override
	public Object getDefaultValue() {
		return null;
	}

	/**
	 * The slot of this property in the row: its own ordinal when the row's type holds this very
	 * property, else the ordinal of the row type's property of the same name (a copy of the type).
	 */
	protected int ordinalIn(DynamicObject obj) {
		DynamicObjectType dt = obj.getDynamicObjectType();
		if (dt != null) {
			if (dt.getProperty(ordinal) == this) {
				return ordinal;
			}
			DynamicProperty same = dt.getProperty(name);
			if (same != null) {
				return same.getOrdinal();
			}
		}
		throw new ORMArgInvalidException("ORM.PropertyNotOnType", String.format("Property %s is not a property of %s", name,
				dt == null ? "null" : dt.getName()));
	}

	protected DynamicObject asDynamicObject(Object dataEntity) {
		if (dataEntity instanceof DynamicObject) {
			return (DynamicObject) dataEntity;
		}
		throw new ORMArgInvalidException("ORM.NotDynamicObject", String.format("Property %s can not be read on %s", name,
				dataEntity == null ? "null" : dataEntity.getClass().getName()));
	}

	@Override
	public Object getValue(Object dataEntity) {
		return getDTValue(asDynamicObject(dataEntity));
	}

	@Override
	public Object getValueFast(Object dataEntity) {
		return getDTValueFast(asDynamicObject(dataEntity));
	}

	public Object getDTValue(DynamicObject dataEntity) {
		return getDTValueFast(dataEntity);
	}

	/** The value the row holds; the default (kept in the row) when it was never written. */
	public Object getDTValueFast(DynamicObject dataEntity) {
		int index = ordinalIn(dataEntity);
		DataStorage storage = dataEntity.getDataStorage();
		Object value = storage.getLocalValue(index);
		if (value == null && !storage.isLocalValueSet(index)) {
			value = createDefaultValue(dataEntity);
			if (value != null) {
				storage.setLocalValue(index, value);
			}
		}
		return value;
	}

	/** The value a row holds before anything is written to it. */
	protected Object createDefaultValue(DynamicObject dataEntity) {
		return getDefaultValue();
	}

	@Override
	public void setValue(Object dataEntity, Object value) {
		setDTValue(asDynamicObject(dataEntity), value);
	}

	@Override
	public void setValueFast(Object dataEntity, Object value) {
		setDTValueFast(asDynamicObject(dataEntity), value);
	}

	/** Writes the value; a changed value marks the property dirty and changed, and is told to the row's listeners. */
	public void setDTValue(DynamicObject dataEntity, Object value) {
		int index = ordinalIn(dataEntity);
		DataStorage storage = dataEntity.getDataStorage();
		Object oldValue = storage.isLocalValueSet(index) ? storage.getLocalValue(index) : getDTValueFast(dataEntity);
		storage.setLocalValue(index, value);
		if (!Objects.equals(oldValue, value)) {
			dataEntity.getLastDirty().set(index);
			dataEntity.getDataEntityState().setDirty(index, true);
			dataEntity.getDataEntityState().setBizChanged(index, true);
			onPropertyChanged(dataEntity, value, oldValue);
		}
	}

	/** Writes the value and nothing else: no flags, no events. */
	public void setDTValueFast(DynamicObject dataEntity, Object value) {
		dataEntity.getDataStorage().setLocalValue(ordinalIn(dataEntity), value);
	}

	/** Puts the default value back, as a write. */
	public void resetDTValue(DynamicObject dataEntity) {
		setDTValue(dataEntity, getDefaultValue());
	}

	/** This property as the row's type holds it (the row may be of a copy of this property's type). */
	public DynamicProperty findTrueProperty(DynamicObject dataEntity) {
		DynamicObjectType dt = dataEntity.getDynamicObjectType();
		return dt == null ? null : dt.getProperty(ordinalIn(dataEntity));
	}

	/** Tells the row's listeners that this property changed. */
	protected void onPropertyChanged(DynamicObject dataEntity, Object newValue, Object oldValue) {
		dataEntity.firePropertyChanged(new DataEntityPropertyChangedEventArgs(dataEntity, this, oldValue, newValue));
	}

	/** Called on the copy after clone(); subclasses drop what they cached from the original. */
	protected void afterClone() {
	}

	@Override
	public Object clone() {
		try {
			DynamicProperty prop = (DynamicProperty) super.clone();
			prop.parent = null;
			prop.afterClone();
			return prop;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
