// Stand-in for the platform's clr SimpleProperty: a plain value of a Java class, with its default from DefaultValueAttribute.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;
import java.math.BigDecimal;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class SimpleProperty extends ClrProperty implements ISimpleProperty {
	private final SimplePropertyAttribute attr;
	private final Object defaultValue;
	private final boolean hasDefault;

	SimpleProperty(String name, Method getter, Method setter, SimplePropertyAttribute attr) {
		super(name, getter, setter);
		this.attr = attr;
		DefaultValueAttribute def = DataEntityType.findAnnotation(getter, DefaultValueAttribute.class);
		this.hasDefault = def != null;
		this.defaultValue = def != null ? convert(def.value(), getter.getReturnType()) : zeroOf(getter.getReturnType());
	}

	@Override
	public String getAlias() {
		return attr.alias().isEmpty() ? null : attr.alias();
	}

	@Override
	public boolean isDbIgnore() {
		return attr.alias().isEmpty();
	}

	@Override
	public int getDbType() {
		return attr.dbType();
	}

	@Override
	public boolean isPrimaryKey() {
		return attr.isPrimaryKey();
	}

	@Override
	public boolean isLocalizable() {
		return kd.bos.dataentity.entity.ILocaleValue.class.isAssignableFrom(getPropertyType());
	}

	@Override
	public boolean isEncrypt() {
		return false;
	}

	@Override
	public int getPrivacyType() {
		return 0;
	}

	@Override
	public boolean hasDefaultValue() {
		return hasDefault;
	}

	/** The DefaultValueAttribute's value; else the zero of a primitive type, or null. */
	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void resetValue(Object dataEntity) {
		if (!isReadOnly()) {
			setValueFast(dataEntity, defaultValue);
		}
	}

	static Object zeroOf(Class<?> type) {
		if (!type.isPrimitive()) {
			return null;
		} else if (type == boolean.class) {
			return Boolean.FALSE;
		} else if (type == char.class) {
			return '\0';
		}
		return convert("0", type);
	}

	/** The text as a value of the type (number, boolean, enum or text). */
	static Object convert(String text, Class<?> type) {
		if (text == null || type == String.class || type == Object.class) {
			return text;
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(text);
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(text);
		} else if (type == short.class || type == Short.class) {
			return Short.valueOf(text);
		} else if (type == byte.class || type == Byte.class) {
			return Byte.valueOf(text);
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(text);
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(text);
		} else if (type == BigDecimal.class) {
			return new BigDecimal(text);
		} else if (type.isEnum()) {
			for (Object c : type.getEnumConstants()) {
				if (((Enum<?>) c).name().equalsIgnoreCase(text)) {
					return c;
				}
			}
			return null;
		}
		return text;
	}
}
