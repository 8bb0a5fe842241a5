// Stand-in for the platform's DynamicSimpleProperty: a property of a DynamicObjectType holding a plain value.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
	private static final long serialVersionUID = 1L;

	private boolean primaryKey;
	private int dbType;
	private boolean encrypt;
	private boolean localizable;
	private Object defaultValue;
	private int privacyType;

	public DynamicSimpleProperty() {
		propertyType = Object.class;
	}

	public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
		super(name, propertyType);
		this.defaultValue = defaultValue;
	}

	public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue, boolean primaryKey) {
		this(name, propertyType, defaultValue);
		this.primaryKey = primaryKey;
	}

	@Override
	@SimplePropertyAttribute
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	@Override
	@SimplePropertyAttribute
	public int getDbType() {
		return dbType;
	}

	public void setDbType(int dbType) {
		this.dbType = dbType;
	}

	@Override
	@SimplePropertyAttribute
	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	/** 0 for plain data; otherwise the kind of personal data the value is, to be masked when shown. */
	@Override
	@SimplePropertyAttribute
	public int getPrivacyType() {
		return privacyType;
	}

	public void setPrivacyType(int privacyType) {
		this.privacyType = privacyType;
	}

	@Override
	public boolean isLocalizable() {
		return localizable;
	}

	public void setLocalizable(boolean localizable) {
		this.localizable = localizable;
	}

	@Override
	public boolean hasDefaultValue() {
		return defaultValue != null;
	}

	/** The value a new row holds; for a primitive type without one, that type's zero. */
	@Override
	public Object getDefaultValue() {
		if (defaultValue == null && propertyType != null && propertyType.isPrimitive()) {
			return zeroOf(propertyType);
		}
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	/** Writes the value; a number given to a date is the time it counts in milliseconds, to a boolean true unless 0. */
	@Override
	public void setDTValue(DynamicObject dataEntity, Object value) {
		super.setDTValue(dataEntity, asPropertyType(value));
	}

	@Override
	public void setDTValueFast(DynamicObject dataEntity, Object value) {
		super.setDTValueFast(dataEntity, asPropertyType(value));
	}

	private Object asPropertyType(Object value) {
		if (value instanceof Number && (getPropertyType() == boolean.class || getPropertyType() == Boolean.class)) {
			return ((Number) value).intValue() != 0;
		}
		return value instanceof Number && getPropertyType() == Date.class ? new Date(((Number) value).longValue()) : value;
	}

	@Override
	public void resetValue(Object dataEntity) {
		setDTValueFast(asDynamicObject(dataEntity), getDefaultValue());
	}

	private static Object zeroOf(Class<?> type) {
		if (type == boolean.class) {
			return Boolean.FALSE;
		} else if (type == int.class) {
			return 0;
		} else if (type == long.class) {
			return 0L;
		} else if (type == short.class) {
			return (short) 0;
		} else if (type == byte.class) {
			return (byte) 0;
		} else if (type == double.class) {
			return 0D;
		} else if (type == float.class) {
			return 0F;
		} else if (type == char.class) {
			return '\0';
		}
		return BigDecimal.ZERO;
	}
}
