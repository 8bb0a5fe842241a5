// Stand-in for the platform's Dc serializer base: writes an entity as a tree of maps (only what differs from a base entity) and reads such a tree back onto a base.
package kd.bos.dataentity.serialization;

import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;

/**
 * The tree: an entity is a map whose "_Type_" entry names its type (through the binder) and whose
 * other entries are its properties by name. A simple value is written as itself (a date as its
 * milliseconds, an enum by name), a locale value as a map of language -> text, a nested entity
 * as its map, a collection as a list of maps. Against a base entity only changed values are
 * written, with no base those that differ from their property's default (a tree that is not XML holds the
 * declared defaults too); collection items are matched by primary key, and an item missing from the current
 * entity is written with "_Removed_": true. Items without a primary key can not be matched: when
 * they differ from the base, all of them are written after an item of type "_Clear_".
 */
public abstract class DcSerializer {
	public static final String TYPE = "_Type_";
	public static final String REMOVED = "_Removed_";
	/** The type name of a first collection item that says: drop the items held, then read these. */
	public static final String CLEAR = "_Clear_";
	static final Object SKIP = new Object();

	private DcBinder binder;
	private boolean localeValueFull;
	private boolean onlyLocaleValue;
	private boolean resetLocaleValueBy2052;
	private boolean colloctionIgnorePKValue;
	private boolean serializeComplexProperty = true;

	protected DcSerializer(DcBinder binder) {
		this.binder = binder == null ? new DcBinder() : binder;
	}

	protected DcSerializer(Iterable<? extends IDataEntityType> dts) {
		this(new ListDcxmlBinder(false, dts));
	}

	public DcBinder getBinder() {
		return binder;
	}

	public void setBinder(DcBinder binder) {
		this.binder = binder;
	}

	/** Whether locale values are written with all languages, or only the binder's language. */
	public void setIsLocaleValueFull(boolean full) {
		this.localeValueFull = full;
	}

	public boolean isLocaleValueFull() {
		return localeValueFull;
	}

	/** Whether reading only applies locale values onto entities already there. */
	public void setOnlyLocaleVale(boolean onlyLocaleValue) {
		this.onlyLocaleValue = onlyLocaleValue;
	}

	/** Whether a locale value read outside only-locale mode replaces the one held, instead of being merged in. */
	public void setResetLoacaleValueBy2052(boolean reset) {
		this.resetLocaleValueBy2052 = reset;
	}

	/** Whether collection items are written without primary key and read without matching by it. */
	public void setColloctionIgnorePKValue(boolean ignore) {
		this.colloctionIgnorePKValue = ignore;
	}

	public void setSerializeComplexProperty(boolean serializeComplexProperty) {
		this.serializeComplexProperty = serializeComplexProperty;
	}

	// ---------------------------------------------------------------- writing

	public Map<String, Object> serializeToMap(Object entity, Object baseEntity) {
		return writeEntity(entity, baseEntity, false);
	}

	private Map<String, Object> writeEntity(Object entity, Object base, boolean withPk) {
		IDataEntityType dt = binder.getDataEntityType(entity);
		if (base != null && !sameType(dt, binder.getDataEntityType(base))) {
			base = null;
		}
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(TYPE, binder.bindToName(dt));
		ISimpleProperty pk = dt.getPrimaryKey();
		for (IDataEntityProperty p : dt.getProperties()) {
			if (binder.isOnlyDbProperty() && p.isDbIgnore()) {
				continue;
			}
			Object value = p.getValue(entity);
			Object baseValue = base == null ? null : p.getValue(base);
			if (p instanceof ICollectionProperty) {
				List<Object> items = writeCollection(value, baseValue, base != null);
				if (items != null) {
					map.put(p.getName(), items);
				}
			} else if (p instanceof IComplexProperty) {
				if (!serializeComplexProperty) {
					continue;
				}
				if (value == null) {
					if (baseValue != null) {
						map.put(p.getName(), null);
					}
					continue;
				}
				Map<String, Object> nested = writeEntity(value, baseValue, false);
				if (baseValue == null || nested.size() > 1) {
					map.put(p.getName(), nested);
				}
			} else {
				Object written = base == null && (binder.isSerializeDefaultValue() || declaredDefaultWritten(p, value)) ? toTreeValue(value)
						: writeSimple(value, base == null ? p.getDefaultValue() : baseValue, base == null);
				if (written == null && base == null && value == null) {
					continue;
				}
				if (written != SKIP || (withPk && p == pk && value != null)) {
					map.put(p.getName(), written == SKIP ? toTreeValue(value) : written);
				}
			}
		}
		binder.afterWriteJsonObject(entity, base, map);
		return map;
	}

	/**
	 * A tree (not XML) written with no base holds a value equal to the default that its property declares: a reader
	 * of the tree that is not this serializer (an editor, a client) does not know that default and reads a missing
	 * value as empty.
	 */
	private boolean declaredDefaultWritten(IDataEntityProperty p, Object value) {
		return !(this instanceof DcxmlSerializer) && p.hasDefaultValue() && value != null && !(value instanceof ILocaleValue);
	}

	private List<Object> writeCollection(Object value, Object baseValue, boolean hasBase) {
		List<Object> items = new ArrayList<>();
		Collection<?> current = value instanceof Collection ? (Collection<?>) value : new ArrayList<>();
		Collection<?> bases = baseValue instanceof Collection ? (Collection<?>) baseValue : new ArrayList<>();
		if (!hasBase || colloctionIgnorePKValue) {
			for (Object item : current) {
				if (item != null) {
					items.add(writeEntity(item, null, !colloctionIgnorePKValue));
				}
			}
			return items.isEmpty() && (!hasBase || bases.isEmpty()) ? null : items;
		}
		if (!hasPrimaryKey(current) || !hasPrimaryKey(bases)) {
			boolean same = current.size() == bases.size();
			Iterator<?> it = bases.iterator();
			for (Object item : current) {
				Map<String, Object> m = writeEntity(item, null, false);
				items.add(m);
				Object baseItem = it.hasNext() ? it.next() : null;
				same = same && baseItem != null && writeEntity(item, baseItem, false).size() <= 1;
			}
			if (same) {
				return null;
			}
			Map<String, Object> clear = new LinkedHashMap<>();
			clear.put(TYPE, CLEAR);
			items.add(0, clear);
			return items;
		}
		Map<String, Object> baseByPk = new LinkedHashMap<>();
		for (Object item : bases) {
			Object pkValue = pkValueOf(item);
			if (pkValue != null) {
				baseByPk.put(pkValue.toString(), item);
			}
		}
		for (Object item : current) {
			if (item == null) {
				continue;
			}
			Object pkValue = pkValueOf(item);
			Object baseItem = pkValue == null ? null : baseByPk.remove(pkValue.toString());
			Map<String, Object> m = writeEntity(item, baseItem, true);
			if (baseItem == null || m.size() > (pkValue == null ? 1 : 2)) {
				items.add(m);
			}
		}
		for (Object removed : baseByPk.values()) {
			IDataEntityType dt = binder.getDataEntityType(removed);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put(TYPE, binder.bindToName(dt));
			m.put(dt.getPrimaryKey().getName(), toTreeValue(pkValueOf(removed)));
			m.put(REMOVED, Boolean.TRUE);
			items.add(m);
		}
		return items.isEmpty() ? null : items;
	}

	private boolean hasPrimaryKey(Collection<?> items) {
		for (Object item : items) {
			if (item != null && binder.getDataEntityType(item).getPrimaryKey() == null) {
				return false;
			}
		}
		return true;
	}

	private Object pkValueOf(Object item) {
		ISimpleProperty pk = binder.getDataEntityType(item).getPrimaryKey();
		return pk == null ? null : pk.getValue(item);
	}

	private Object writeSimple(Object value, Object baseValue, boolean againstDefault) {
		if (value instanceof ILocaleValue || baseValue instanceof ILocaleValue) {
			Map<?, ?> cur = value instanceof Map ? (Map<?, ?>) value : new HashMap<>();
			Map<?, ?> old = baseValue instanceof Map ? (Map<?, ?>) baseValue : new HashMap<>();
			if (localeValueFull) {
				if (mapEquals(cur, old)) {
					return SKIP;
				}
				Map<String, Object> m = new LinkedHashMap<>();
				for (Map.Entry<?, ?> e : cur.entrySet()) {
					if (e.getValue() != null) {
						m.put(String.valueOf(e.getKey()), e.getValue());
					}
				}
				return m;
			}
			String lcid = binder.getLCId();
			if (Objects.equals(cur.get(lcid), old.get(lcid))) {
				return SKIP;
			}
			// JSON gives the text of the binder's language itself; XML keeps it under its language's element
			if (!(this instanceof DcxmlSerializer)) {
				return cur.get(lcid);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put(lcid, cur.get(lcid));
			return m;
		}
		if (valueEquals(value, baseValue)) {
			return SKIP;
		}
		if (againstDefault && value == null) {
			return SKIP;
		}
		return toTreeValue(value);
	}

	private static boolean mapEquals(Map<?, ?> a, Map<?, ?> b) {
		for (Map.Entry<?, ?> e : a.entrySet()) {
			if (!Objects.equals(e.getValue(), b.get(e.getKey()))) {
				return false;
			}
		}
		for (Map.Entry<?, ?> e : b.entrySet()) {
			if (!Objects.equals(e.getValue(), a.get(e.getKey()))) {
				return false;
			}
		}
		return true;
	}

	private static boolean valueEquals(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
		}
		return Objects.equals(a, b);
	}

	/** A simple value as it stands in the tree. */
	protected static Object toTreeValue(Object value) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value;
		} else if (value instanceof Date) {
			return ((Date) value).getTime();
		} else if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		} else if (value instanceof Class) {
			return ((Class<?>) value).getName();
		} else if (value instanceof Map || value instanceof Collection) {
			return value;
		}
		return value.toString();
	}

	private static boolean sameType(IDataEntityType a, IDataEntityType b) {
		return a != null && b != null && (a == b || Objects.equals(a.getName(), b.getName()));
	}

	// ---------------------------------------------------------------- reading

	/** Reads the tree (a map) onto the base entity (when of the written type), or onto a new one. */
	@SuppressWarnings("unchecked")
	public Object deserializeFromMap(Object map, Object baseEntity) {
		if (!(map instanceof Map)) {
			throw new OrmException("Deserialize.NotAnEntity", "An entity is read from a map, not from " + map);
		}
		return readEntity((Map<String, Object>) map, baseEntity, null);
	}

	/** The type the tree names, that of the base, or the declared one, in this order. */
	protected IDataEntityType resolveType(String name, Map<String, String> attributes, Object base, IDataEntityType declared) {
		IDataEntityType dt = name == null ? null : binder.tryBindToType(name, attributes);
		if (dt == null && base != null) {
			IDataEntityType baseType = binder.getDataEntityType(base);
			if (name == null || name.equals(binder.bindToName(baseType))) {
				dt = baseType;
			}
		}
		if (dt == null && declared != null && (name == null || name.equals(declared.getName()))) {
			dt = declared;
		}
		if (dt == null && declared != null && !isAbstract(declared)) {
			dt = declared;
		}
		if (dt == null) {
			throw new OrmException("Dc.UnknownType", "No entity type is bound to the name " + name);
		}
		return dt;
	}

	private static boolean isAbstract(IDataEntityType dt) {
		if (dt instanceof DataEntityType) {
			Class<?> c = ((DataEntityType) dt).getClrType();
			return c.isInterface() || Modifier.isAbstract(c.getModifiers());
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private Object readEntity(Map<String, Object> map, Object base, IDataEntityType declared) {
		String name = (String) map.get(TYPE);
		IDataEntityType dt = resolveType(name, new HashMap<>(), base, declared);
		Object obj = base;
		if (base == null || !sameType(dt, binder.getDataEntityType(base))) {
			if (onlyLocaleValue) {
				return base;
			}
			obj = binder.createInstance(dt);
		}
		ISupportInitialize init = obj instanceof ISupportInitialize ? (ISupportInitialize) obj : null;
		if (init != null) {
			init.beginInit();
		}
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (TYPE.equals(e.getKey()) || REMOVED.equals(e.getKey())) {
				continue;
			}
			IDataEntityProperty p = dt.getProperties().get(e.getKey());
			if (p != null) {
				readProperty(obj, p, e.getValue());
			}
		}
		if (init != null) {
			init.endInit();
		}
		return obj;
	}

	@SuppressWarnings("unchecked")
	private void readProperty(Object obj, IDataEntityProperty p, Object raw) {
		if (p instanceof ICollectionProperty) {
			if (raw instanceof List) {
				readCollection(obj, (ICollectionProperty) p, (List<Object>) raw);
			}
		} else if (p instanceof IComplexProperty) {
			if (!(raw instanceof Map)) {
				if (raw == null && !onlyLocaleValue && !p.isReadOnly()) {
					p.setValue(obj, null);
				}
				return;
			}
			Object current = p.getValue(obj);
			Object value = readEntity((Map<String, Object>) raw, current, ((IComplexProperty) p).getComplexType());
			if (value != current && !p.isReadOnly()) {
				p.setValue(obj, value);
			}
		} else {
			readSimple(obj, p, raw);
		}
	}

	@SuppressWarnings("unchecked")
	private void readCollection(Object obj, ICollectionProperty p, List<Object> rawItems) {
		Object value = p.getValue(obj);
		if (value == null) {
			if (onlyLocaleValue || p.isReadOnly()) {
				return;
			}
			value = new ArrayList<>();
			p.setValue(obj, value);
			value = p.getValue(obj);
		}
		Collection<Object> items = (Collection<Object>) value;
		IDataEntityType itemType = p.getItemType();
		for (Object rawItem : rawItems) {
			if (!(rawItem instanceof Map)) {
				continue;
			}
			Map<String, Object> m = (Map<String, Object>) rawItem;
			if (CLEAR.equals(m.get(TYPE))) {
				if (!onlyLocaleValue) {
					items.clear();
				}
				continue;
			}
			Object existing = colloctionIgnorePKValue ? null : findByPk(items, m);
			if (Boolean.TRUE.equals(m.get(REMOVED)) || "true".equals(m.get(REMOVED))) {
				if (existing != null && !onlyLocaleValue) {
					items.remove(existing);
				}
				continue;
			}
			if (existing != null) {
				readEntity(m, existing, itemType);
			} else if (!onlyLocaleValue) {
				items.add(readEntity(m, null, itemType));
			}
		}
	}

	private Object findByPk(Collection<Object> items, Map<String, Object> m) {
		for (Object item : items) {
			ISimpleProperty pk = binder.getDataEntityType(item).getPrimaryKey();
			if (pk == null) {
				return null;
			}
			Object raw = m.get(pk.getName());
			Object pkValue = pk.getValue(item);
			if (raw != null && pkValue != null && raw.toString().equals(toTreeValue(pkValue).toString())) {
				return item;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void readSimple(Object obj, IDataEntityProperty p, Object raw) {
		Class<?> type = p.getPropertyType();
		if (type != null && ILocaleValue.class.isAssignableFrom(type)) {
			ILocaleValue<Object> current = (ILocaleValue<Object>) p.getValue(obj);
			boolean replace = current == null || (resetLocaleValueBy2052 && !onlyLocaleValue);
			ILocaleValue<Object> value = replace ? newLocaleValue(type) : current;
			if (raw instanceof Map) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) raw).entrySet()) {
					value.put(String.valueOf(e.getKey()), e.getValue());
				}
			} else if (raw != null) {
				value.put(binder.getLCId(), raw.toString());
			}
			if (!p.isReadOnly()) {
				p.setValue(obj, value);
			}
			return;
		}
		if (onlyLocaleValue || p.isReadOnly()) {
			return;
		}
		Object value = convert(raw, type);
		if (value != SKIP) {
			p.setValue(obj, value);
		}
	}

	@SuppressWarnings("unchecked")
	private static ILocaleValue<Object> newLocaleValue(Class<?> type) {
		if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
			return (ILocaleValue<Object>) (Object) new LocaleString();
		}
		try {
			return (ILocaleValue<Object>) type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			return (ILocaleValue<Object>) (Object) new LocaleString();
		}
	}

	/** The tree value as a value of the property's type; SKIP for null on a primitive. */
	protected static Object convert(Object raw, Class<?> type) {
		if (type == null || type == Object.class) {
			return raw;
		}
		if (raw == null) {
			return type.isPrimitive() ? SKIP : null;
		}
		if (type.isInstance(raw)) {
			return raw;
		}
		String s = raw.toString();
		if (type == String.class) {
			return s;
		} else if (type == boolean.class || type == Boolean.class) {
			return raw instanceof Number ? ((Number) raw).intValue() != 0 : Boolean.valueOf(s.trim());
		} else if (type == char.class || type == Character.class) {
			return s.isEmpty() ? SKIP : s.charAt(0);
		} else if (type == Date.class) {
			return toDate(raw);
		} else if (type.isEnum()) {
			for (Object c : type.getEnumConstants()) {
				if (((Enum<?>) c).name().equalsIgnoreCase(s) || (raw instanceof Number && ((Enum<?>) c).ordinal() == ((Number) raw).intValue())) {
					return c;
				}
			}
			return null;
		} else if (Number.class.isAssignableFrom(type) || type.isPrimitive()) {
			if (s.trim().isEmpty()) {
				return type.isPrimitive() ? SKIP : null;
			}
			BigDecimal d = new BigDecimal(s.trim());
			if (type == int.class || type == Integer.class) {
				return d.intValue();
			} else if (type == long.class || type == Long.class) {
				return d.longValue();
			} else if (type == short.class || type == Short.class) {
				return d.shortValue();
			} else if (type == byte.class || type == Byte.class) {
				return d.byteValue();
			} else if (type == double.class || type == Double.class) {
				return d.doubleValue();
			} else if (type == float.class || type == Float.class) {
				return d.floatValue();
			}
			return d;
		} else if (type == Class.class) {
			try {
				return Class.forName(s);
			} catch (ClassNotFoundException e) {
				return null;
			}
		} else if (type == List.class) {
			return SerializationUtils.fromJsonString(s, List.class);
		}
		return raw;
	}

	private static Date toDate(Object raw) {
		if (raw instanceof Number) {
			return new Date(((Number) raw).longValue());
		}
		String s = raw.toString().trim();
		if (s.isEmpty()) {
			return null;
		}
		if (s.matches("-?\\d+")) {
			return new Date(Long.parseLong(s));
		}
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(pattern).parse(s);
			} catch (ParseException e) {
				// try the next form
			}
		}
		throw new IllegalArgumentException("Not a date: " + s);
	}
}
