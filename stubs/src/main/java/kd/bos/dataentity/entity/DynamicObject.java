// Stand-in for the platform's DynamicObject: a data row holding one value per property of its DynamicObjectType.
package kd.bos.dataentity.entity;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.BitSet;
import java.util.Date;

import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DataEntityPropertyChangedEventArgs;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject implements ISupportInitialize, Serializable {
	private static final long serialVersionUID = 1L;

	private DynamicObjectType dt;
	private DataStorage dataStorage = new DataStorage();
	/** Ordinals of the properties written since the row was last stored (by a page cache, say). */
	private BitSet lastDirty = new BitSet();
	private transient Object parent;
	private DataEntityState dataEntityState;
	private transient PropertyChangeSupport changeSupport;
	private transient boolean initializing;

	public DynamicObject() {
	}

	public DynamicObject(DynamicObjectType dt) {
		this.dt = dt;
	}

	public DynamicObject(DynamicObjectType dt, Object pkValue) {
		this(dt);
		ISimpleProperty pk = dt.getPrimaryKey();
		if (pk != null) {
			pk.setValueFast(this, pkValue);
		}
	}

	public DynamicObjectType getDynamicObjectType() {
		return dt;
	}

	public DynamicObjectType getDataEntityType() {
		return dt;
	}

	public DataEntityState getDataEntityState() {
		if (dataEntityState == null) {
			dataEntityState = new DataEntityState(this);
		}
		return dataEntityState;
	}

	public DataStorage getDataStorage() {
		return dataStorage;
	}

	public BitSet getLastDirty() {
		return lastDirty;
	}

	/** The row or collection that holds this row; null for a root row. */
	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	// ---- values by property ----

	/** The property of that name; fails as a design fault when the type has none. */
	public DynamicProperty getProperty(String name) {
		DynamicProperty prop = dt == null ? null : dt.getProperty(name);
		if (prop == null) {
			throw new ORMDesignException("ORM.PropertyNotFound", String.format("%s has no property %s",
					dt == null ? "DynamicObject" : dt.getName(), name));
		}
		return prop;
	}

	public boolean containsProperty(String name) {
		return dt != null && dt.getProperty(name) != null;
	}

	/** The value of the property; a path "ref.field" with no property of that name goes through the referenced object. */
	public Object get(String name) {
		int dot = name.indexOf('.');
		if (dot > 0 && !containsProperty(name) && containsProperty(name.substring(0, dot))) {
			Object ref = get(name.substring(0, dot));
			return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
		}
		return getProperty(name).getValue(this);
	}

	public Object get(int ordinal) {
		DynamicProperty prop = dt == null ? null : dt.getProperty(ordinal);
		if (prop == null) {
			throw new ORMDesignException("ORM.PropertyNotFound", "No property at " + ordinal);
		}
		return prop.getValue(this);
	}

	public Object get(IDataEntityProperty prop) {
		return prop.getValue(this);
	}

	public void set(String name, Object value) {
		getProperty(name).setValue(this, value);
	}

	public void set(int ordinal, Object value) {
		DynamicProperty prop = dt == null ? null : dt.getProperty(ordinal);
		if (prop == null) {
			throw new ORMDesignException("ORM.PropertyNotFound", "No property at " + ordinal);
		}
		prop.setValue(this, value);
	}

	public void set(IDataEntityProperty prop, Object value) {
		prop.setValue(this, value);
	}

	public Object getPkValue() {
		ISimpleProperty pk = dt == null ? null : dt.getPrimaryKey();
		return pk == null ? null : pk.getValue(this);
	}

	// ---- typed reads ----

	public String getString(String name) {
		return toStr(get(name));
	}

	public String getString(IDataEntityProperty prop) {
		return toStr(get(prop));
	}

	public String getString(int ordinal) {
		return toStr(get(ordinal));
	}

	public int getInt(String name) {
		return (int) toLong(get(name));
	}

	public int getInt(IDataEntityProperty prop) {
		return (int) toLong(get(prop));
	}

	public int getInt(int ordinal) {
		return (int) toLong(get(ordinal));
	}

	public long getLong(String name) {
		return toLong(get(name));
	}

	public long getLong(IDataEntityProperty prop) {
		return toLong(get(prop));
	}

	public long getLong(int ordinal) {
		return toLong(get(ordinal));
	}

	public boolean getBoolean(String name) {
		return toBoolean(get(name));
	}

	public boolean getBoolean(IDataEntityProperty prop) {
		return toBoolean(get(prop));
	}

	public boolean getBoolean(int ordinal) {
		return toBoolean(get(ordinal));
	}

	public BigDecimal getBigDecimal(String name) {
		return toDecimal(get(name));
	}

	public BigDecimal getBigDecimal(IDataEntityProperty prop) {
		return toDecimal(get(prop));
	}

	public BigDecimal getBigDecimal(int ordinal) {
		return toDecimal(get(ordinal));
	}

	/** The value, or null when it is null and enableNull is set; else zero for null. */
	public BigDecimal getBigDecimal(String name, boolean enableNull) {
		Object value = get(name);
		return value == null && enableNull ? null : toDecimal(value);
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public Date getDate(IDataEntityProperty prop) {
		return (Date) get(prop);
	}

	public Date getDate(int ordinal) {
		return (Date) get(ordinal);
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObject getDynamicObject(IDataEntityProperty prop) {
		return (DynamicObject) get(prop);
	}

	public DynamicObject getDynamicObject(int ordinal) {
		return (DynamicObject) get(ordinal);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty prop) {
		return (DynamicObjectCollection) get(prop);
	}

	public DynamicObjectCollection getDynamicObjectCollection(int ordinal) {
		return (DynamicObjectCollection) get(ordinal);
	}

	public ILocaleString getLocaleString(String name) {
		return toLocaleString(get(name));
	}

	public ILocaleString getLocaleString(IDataEntityProperty prop) {
		return toLocaleString(get(prop));
	}

	private static String toStr(Object value) {
		if (value == null) {
			return null;
		} else if (value instanceof ILocaleString) {
			return ((ILocaleString) value).getLocaleValue();
		}
		return value.toString();
	}

	private static long toLong(Object value) {
		if (value == null) {
			return 0L;
		} else if (value instanceof Number) {
			return ((Number) value).longValue();
		} else if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		} else if (value instanceof DynamicObject) {
			return toLong(((DynamicObject) value).getPkValue());
		}
		String s = value.toString().trim();
		return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
	}

	private static boolean toBoolean(Object value) {
		if (value == null) {
			return false;
		} else if (value instanceof Boolean) {
			return (Boolean) value;
		} else if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		String s = value.toString().trim();
		return "1".equals(s) || Boolean.parseBoolean(s);
	}

	private static BigDecimal toDecimal(Object value) {
		if (value == null) {
			return BigDecimal.ZERO;
		} else if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		} else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return BigDecimal.valueOf(((Number) value).longValue());
		} else if (value instanceof Number) {
			return new BigDecimal(value.toString());
		} else if (value instanceof Boolean) {
			return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		String s = value.toString().trim();
		return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
	}

	private static ILocaleString toLocaleString(Object value) {
		if (value == null || value instanceof ILocaleString) {
			return (ILocaleString) value;
		}
		return new LocaleString(value.toString());
	}

	// ---- change listeners ----

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (changeSupport != null) {
			changeSupport.removePropertyChangeListener(listener);
		}
	}

	public PropertyChangeListener[] getPropertyChangeListeners() {
		return changeSupport == null ? new PropertyChangeListener[0] : changeSupport.getPropertyChangeListeners();
	}

	/** Hands the change to the listeners of all properties and to those of the changed one; none while initializing. */
	public void firePropertyChanged(DataEntityPropertyChangedEventArgs e) {
		if (changeSupport != null && !initializing) {
			changeSupport.firePropertyChange(e);
		}
	}

	/** Values written until endInit raise no change events. */
	@Override
	public void beginInit() {
		initializing = true;
	}

	@Override
	public void endInit() {
		initializing = false;
	}

	public boolean isInitialized() {
		return initializing;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(dt == null ? "DynamicObject" : String.valueOf(dt.getName()));
		sb.append('{');
		if (dt != null) {
			for (int i = 0; i < dt.getProperties().size(); i++) {
				Object v = dataStorage.getLocalValue(i);
				if (dataStorage.isLocalValueSet(i) && !(v instanceof DynamicObjectCollection)) {
					sb.append(dt.getProperties().get(i).getName()).append('=');
					sb.append(v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v).append(',');
				}
			}
		}
		return sb.append('}').toString();
	}
}
