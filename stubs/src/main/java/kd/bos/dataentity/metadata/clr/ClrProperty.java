// Stand-in for the platform's clr property base: a property of a Java class, read through its getter and written through its setter.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.ORMArgInvalidException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public abstract class ClrProperty implements IDataEntityProperty {
	private final String name;
	private final Method getter;
	private final Method setter;
	private IDataEntityType parent;
	private int ordinal;

	protected ClrProperty(String name, Method getter, Method setter) {
		this.name = name;
		this.getter = getter;
		this.setter = setter;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAlias() {
		return null;
	}

	@Override
	public LocaleString getDisplayName() {
		return new LocaleString(name);
	}

	@Override
	public Class<?> getPropertyType() {
		return getter.getReturnType();
	}

	public Method getGetter() {
		return getter;
	}

	public Method getSetter() {
		return setter;
	}

	@Override
	public IDataEntityType getParent() {
		return parent;
	}

	void setParent(IDataEntityType parent) {
		this.parent = parent;
	}

	@Override
	public int getOrdinal() {
		return ordinal;
	}

	void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	@Override
	public boolean isDbIgnore() {
		return true;
	}

	/** A property without a setter is read only (a collection is then filled in place). */
	@Override
	public boolean isReadOnly() {
		return setter == null;
	}

	@Override
	public String getTableGroup() {
		return null;
	}

	@Override
	public boolean hasDefaultValue() {
		return false;
	}

	@Override
	public Object getDefaultValue() {
		return null;
	}

	@Override
	public Object getValue(Object dataEntity) {
		return getValueFast(dataEntity);
	}

	@Override
	public Object getValueFast(Object dataEntity) {
		try {
			return getter.invoke(dataEntity);
		} catch (IllegalAccessException | IllegalArgumentException e) {
			throw new ORMArgInvalidException("ORM.GetValue", "Can not read " + name + " on " + dataEntity, e);
		} catch (InvocationTargetException e) {
			throw rethrow(e);
		}
	}

	@Override
	public void setValue(Object dataEntity, Object value) {
		setValueFast(dataEntity, value);
	}

	@Override
	public void setValueFast(Object dataEntity, Object value) {
		if (setter == null) {
			throw new ORMArgInvalidException("ORM.ReadOnly", "Property " + name + " is read only");
		}
		try {
			setter.invoke(dataEntity, value);
		} catch (IllegalAccessException | IllegalArgumentException e) {
			throw new ORMArgInvalidException("ORM.SetValue", "Can not write " + name + " on " + dataEntity + " with " + value, e);
		} catch (InvocationTargetException e) {
			throw rethrow(e);
		}
	}

	private static RuntimeException rethrow(InvocationTargetException e) {
		Throwable t = e.getTargetException();
		if (t instanceof RuntimeException) {
			return (RuntimeException) t;
		} else if (t instanceof Error) {
			throw (Error) t;
		}
		return new IllegalStateException(t);
	}

	@Override
	public String toString() {
		return name;
	}
}
