// Stand-in for the platform's ORM: queries and saves entities by name on the embedded database.
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;

/**
 * Maps an entity type to its tables, the same way for every entity: the type's alias is its table,
 * a simple property's alias its column; an entry's rows lie in the item type's table, pointing to
 * their parent through the parent's primary key column; a localizable text lies in the table named
 * table + "_L", one row a language (FLOCALEID), pointing to its owner the same way; a property of a
 * table group lies in the table named table + "_" + the group's suffix, one row by the owner's key; a
 * reference keeps the referenced primary key in its own column.
 */
public class ORM {

	private static final String LOCALE_COLUMN = "FLOCALEID";

	private final Map<String, IDataEntityType> types = new HashMap<>();

	public static ORM create() {
		return new ORM();
	}

	// ---- entity types ----

	public IDataEntityType getDataEntityType(String entityName) {
		IDataEntityType type = types.get(entityName);
		return type != null ? type : EntityMetadataCache.getDataEntityType(entityName);
	}

	/** Queries of this ORM read the entity of that name with the given type. */
	public void setDataEntityType(String entityName, IDataEntityType type) {
		types.put(entityName, type);
	}

	public DynamicObject newDynamicObject(String entityName) {
		return (DynamicObject) getDataEntityType(entityName).createInstance();
	}

	public long genLongId(String entityName) {
		return DB.genLongId(entityName);
	}

	private static DBRoute route(IDataEntityType type) {
		String key = type.getDBRouteKey();
		return key == null || key.isEmpty() ? DBRoute.basedata : DBRoute.of(key);
	}

	// ---- plain queries ----

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
		return queryDataSet(algoKey, entityName, selectFields, filters, null, -1);
	}

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBys) {
		return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, -1);
	}

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBys, int top) {
		return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, 0, top, null);
	}

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBys, int top, WithDistinctable distinct) {
		return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, 0, top, distinct);
	}

	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBys, int start, int limit) {
		return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, start, limit, null);
	}

	/** The selected fields of the rows that pass all filters, each under its path or its alias. */
	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBys, int start, int limit, WithDistinctable distinct) {
		IDataEntityType type = getDataEntityType(entityName);
		SelectSql sql = new SelectSql(this, type);
		String text = sql.select(selectFields, filters, orderBys, distinct != null, start, limit);
		return DB.queryDataSet(algoKey, route(type), text, sql.params());
	}

	public int count(String dbRouteKey, String entityName, String selectFields, QFilter[] filters) {
		return count(dbRouteKey, entityName, selectFields, filters, null, -1);
	}

	public int count(String dbRouteKey, String entityName, String selectFields, QFilter[] filters,
			WithDistinctable distinct) {
		try (DataSet ds = queryDataSet(entityName, entityName, selectFields, filters, null, 0, -1, distinct)) {
			return size(ds);
		}
	}

	/** The count of rows, at most top of them where top is positive. */
	public int count(String dbRouteKey, String entityName, String selectFields, QFilter[] filters, String orderBys,
			int top) {
		try (DataSet ds = queryDataSet(entityName, entityName, selectFields, filters, orderBys, top)) {
			return size(ds);
		}
	}

	private static int size(DataSet ds) {
		int count = 0;
		while (ds.hasNext()) {
			ds.next();
			count++;
		}
		return count;
	}

	public boolean exists(String entityName, QFilter[] filters) {
		IDataEntityType type = getDataEntityType(entityName);
		try (DataSet ds = queryDataSet(entityName, entityName, type.getPrimaryKey().getName(), filters, null, 1)) {
			return ds.hasNext();
		}
	}

	public boolean exists(String entityName, Object pk) {
		return exists(entityName, pkFilter(getDataEntityType(entityName), Collections.singletonList(pk)));
	}

	private static QFilter[] pkFilter(IDataEntityType type, Collection<?> pks) {
		return new QFilter[] { new QFilter(type.getPrimaryKey().getName(), "in", new ArrayList<>(pks)) };
	}

	/** Objects whose properties are the fields of the rows, named as the fields are. */
	public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds) {
		return toPlainDynamicObjectCollection(ds, 0, -1);
	}

	/** As above, for the rows from start, at most limit of them where limit is positive. */
	public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds, int start, int limit) {
		RowMeta meta = ds.getRowMeta();
		DynamicObjectType type = new DynamicObjectType("plain");
		for (Field field : meta.getFields()) {
			type.registerSimpleProperty(new DynamicSimpleProperty(field.getName(), field.getDataType().getJavaType(), null));
		}
		type.propertiesChanged();
		DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
		int index = 0;
		while (ds.hasNext() && (limit <= 0 || rows.size() < limit)) {
			Row row = ds.next();
			if (index++ < start) {
				continue;
			}
			DynamicObject obj = new DynamicObject(type);
			for (int i = 0; i < meta.getFieldCount(); i++) {
				obj.set(i, row.get(i));
			}
			rows.add(obj);
		}
		return rows;
	}

	// ---- object queries ----

	public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		return query(entityName, selectFields, filters, null, -1);
	}

	public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
		return query(entityName, selectFields, filters, orderBys, -1);
	}

	/**
	 * Objects of the entity with the selected fields: a field on the entity or through a reference
	 * is a property named by its path (or alias); a field on an entry ("entry.field") is a property
	 * of the entry's rows, in a collection named after the entry.
	 */
	public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys,
			int top) {
		IDataEntityType type = getDataEntityType(entityName);
		String pkName = type.getPrimaryKey().getName();
		List<String[]> fields = SelectSql.parseFields(selectFields);
		List<String[]> mainFields = new ArrayList<>();
		Map<String, List<String[]>> entryFields = new LinkedHashMap<>();
		for (String[] field : fields) {
			String head = field[0].split("\\.")[0];
			IDataEntityProperty prop = type.getProperties().get(head);
			if (prop instanceof ICollectionProperty && field[0].contains(".")) {
				entryFields.computeIfAbsent(prop.getName(), k -> new ArrayList<>())
						.add(new String[] { field[0], field[0].equals(field[1]) ? field[0].substring(head.length() + 1) : field[1] });
			} else {
				mainFields.add(field);
			}
		}
		DynamicObjectType objType = new DynamicObjectType(type.getName());
		objType.setAlias(type.getAlias());
		Map<String, DynamicObjectType> entryTypes = new LinkedHashMap<>();
		List<String> sqlFields = new ArrayList<>();
		sqlFields.add(pkName + " \"" + SelectSql.KEY + "\"");
		for (String[] field : mainFields) {
			DynamicSimpleProperty prop = new DynamicSimpleProperty(field[1], Object.class, null, field[1].equalsIgnoreCase(pkName));
			// a field of the entity's own table keeps its column, so that the object read is updated in it
			IDataEntityProperty own = type.getProperties().get(field[0]);
			if (own instanceof ISimpleProperty && !((ISimpleProperty) own).isLocalizable() && tableGroup(own) == null) {
				prop.setAlias(own.getAlias());
			}
			objType.registerSimpleProperty(prop);
			sqlFields.add(field[0] + " \"" + field[1] + "\"");
		}
		// a field through a reference ("parent.id") is also one of an object named after the reference, as readers of the
		// reference take it
		Map<String, DynamicObjectType> refTypes = new LinkedHashMap<>();
		for (String[] field : mainFields) {
			String head = field[1].split("\\.")[0];
			if (!head.equals(field[1]) && objType.getProperty(head) == null) {
				refTypes.computeIfAbsent(head, DynamicObjectType::new).registerSimpleProperty(
						new DynamicSimpleProperty(field[1].substring(head.length() + 1), Object.class, null));
			}
		}
		for (Map.Entry<String, DynamicObjectType> ref : refTypes.entrySet()) {
			ref.getValue().propertiesChanged();
			objType.registerComplexProperty(new DynamicComplexProperty(ref.getKey(), ref.getValue()));
		}
		for (Map.Entry<String, List<String[]>> entry : entryFields.entrySet()) {
			DynamicObjectType itemType = new DynamicObjectType(entry.getKey());
			for (String[] field : entry.getValue()) {
				itemType.registerSimpleProperty(new DynamicSimpleProperty(field[1], Object.class, null));
				sqlFields.add(field[0] + " \"" + entry.getKey() + "." + field[1] + "\"");
			}
			itemType.propertiesChanged();
			entryTypes.put(entry.getKey(), itemType);
			objType.registerCollectionProperty(
					new kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty(entry.getKey(), itemType));
		}
		objType.propertiesChanged();
		DynamicObjectCollection result = new DynamicObjectCollection(objType, null);
		Map<Object, DynamicObject> byPk = new LinkedHashMap<>();
		try (DataSet ds = queryDataSet(entityName, entityName, String.join(",", sqlFields), filters, orderBys,
				entryTypes.isEmpty() ? top : -1)) {
			while (ds.hasNext()) {
				Row row = ds.next();
				Object pk = row.get(SelectSql.KEY);
				DynamicObject obj = byPk.get(pk);
				if (obj == null) {
					if (top > 0 && byPk.size() >= top) {
						continue;
					}
					obj = new DynamicObject(objType);
					for (String[] field : mainFields) {
						obj.set(field[1], row.get(field[1]));
					}
					for (Map.Entry<String, DynamicObjectType> ref : refTypes.entrySet()) {
						DynamicObject refObj = new DynamicObject(ref.getValue());
						for (IDataEntityProperty prop : ref.getValue().getProperties()) {
							refObj.set(prop.getName(), row.get(ref.getKey() + "." + prop.getName()));
						}
						obj.set(ref.getKey(), refObj);
					}
					byPk.put(pk, obj);
					result.add(obj);
				}
				for (Map.Entry<String, DynamicObjectType> entry : entryTypes.entrySet()) {
					DynamicObject item = new DynamicObject(entry.getValue());
					boolean any = false;
					for (String[] field : entryFields.get(entry.getKey())) {
						Object value = row.get(entry.getKey() + "." + field[1]);
						item.set(field[1], value);
						any |= value != null;
					}
					if (any) {
						obj.getDynamicObjectCollection(entry.getKey()).add(item);
					}
				}
			}
		}
		return result;
	}

	/** Whole objects of the entity that pass the filters. */
	public DynamicObjectCollection query(String entityName, QFilter[] filters) {
		return getByFilter(entityName, filters, null);
	}

	public DynamicObject queryOne(String entityName, QFilter[] filters) {
		DynamicObjectCollection rows = getByFilter(entityName, filters, null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public DynamicObjectCollection getByFilter(String entityName, QFilter[] filters) {
		return getByFilter(entityName, filters, null);
	}

	/**
	 * Whole objects of the entity that pass the filters, in the given order; of an entry that a filter names, only
	 * the rows that pass the filters.
	 */
	public DynamicObjectCollection getByFilter(String entityName, QFilter[] filters, String orderBys) {
		IDataEntityType type = getDataEntityType(entityName);
		List<String> entries = new ArrayList<>();
		for (QFilter filter : filters == null ? new QFilter[0] : filters) {
			if (filter != null) {
				filter.toSql(name -> {
					IDataEntityProperty prop = type.getProperties().get(name.split("\\.")[0]);
					if (prop instanceof ICollectionProperty && !entries.contains(prop.getName())) {
						entries.add(prop.getName());
					}
					return null;
				}, new ArrayList<>());
			}
		}
		// each key once, in the order of the first row that has it (an ordered query cannot be DISTINCT on the key
		// alone), with the keys of the rows of those entries that pass
		Set<Object> pks = new LinkedHashSet<>();
		Map<String, Set<String>> entryPks = new HashMap<>();
		String fields = type.getPrimaryKey().getName() + (entries.isEmpty() ? "" : "," + String.join(",", entries));
		try (DataSet ds = queryDataSet(entityName, entityName, fields, filters, orderBys, 0, -1,
				orderBys == null || orderBys.trim().isEmpty() ? WithDistinctable.get() : null)) {
			ds.forEach(row -> {
				pks.add(row.get(0));
				for (int i = 0; i < entries.size(); i++) {
					entryPks.computeIfAbsent(entries.get(i), k -> new LinkedHashSet<>()).add(String.valueOf(row.get(i + 1)));
				}
			});
		}
		DynamicObjectCollection result = load(type, new ArrayList<>(pks));
		for (DynamicObject obj : result) {
			for (String entry : entries) {
				// left out as read, not deleted as a user deletes a row (which remove would record)
				obj.getDynamicObjectCollection(entry).removeIf(
						item -> !entryPks.get(entry).contains(String.valueOf(item.getPkValue())));
			}
		}
		return result;
	}

	public DynamicObject getById(String entityName, Object pk) {
		DynamicObjectCollection rows = load(getDataEntityType(entityName), Collections.singletonList(pk));
		return rows.isEmpty() ? null : rows.get(0);
	}

	public DynamicObjectCollection getByIds(String entityName, List<Object> pks) {
		return load(getDataEntityType(entityName), pks);
	}

	// ---- reading whole objects ----

	/** The objects of the keys, in the order of the keys; keys without a row are left out. */
	private DynamicObjectCollection load(IDataEntityType type, List<Object> pks) {
		DynamicObjectCollection result = new DynamicObjectCollection((DynamicObjectType) type, null);
		if (pks.isEmpty()) {
			return result;
		}
		ISimpleProperty pk = type.getPrimaryKey();
		Map<String, List<DynamicObject>> byKey = readRows(type, pk.getAlias(), pks, 1);
		for (Object key : pks) {
			List<DynamicObject> rows = byKey.get(String.valueOf(key));
			if (rows != null) {
				result.addAll(rows);
			}
		}
		return result;
	}

	/**
	 * The rows of the type's table whose key column holds one of the keys, grouped by that key's
	 * text, with their localized texts, entries, and (down to the given depth) referenced objects.
	 */
	private Map<String, List<DynamicObject>> readRows(IDataEntityType type, String keyColumn, Collection<Object> keys,
			int depth) {
		Map<String, List<DynamicObject>> byKey = new LinkedHashMap<>();
		if (keys.isEmpty() || type.isDbIgnore()) {
			return byKey;
		}
		ISimpleProperty pk = type.getPrimaryKey();
		String table = type.getAlias();
		String orderColumn = seqColumn(type);
		// the properties of a table group come from their table, joined as a query joins it
		SelectSql groups = new SelectSql(this, type);
		StringBuilder groupColumns = new StringBuilder();
		for (IDataEntityProperty prop : type.getProperties()) {
			if (tableGroup(prop) != null && !prop.isDbIgnore() && prop.getAlias() != null && !prop.getAlias().isEmpty()) {
				groupColumns.append(", ").append(groups.column(prop.getName(), true)).append(" \"#").append(prop.getName())
						.append('"');
			}
		}
		String sql = "SELECT T0.*" + groupColumns + " FROM " + table + " T0" + String.join("", groups.joins)
				+ " WHERE T0." + keyColumn + " IN (" + marks(keys.size()) + ")"
				+ (orderColumn == null ? "" : " ORDER BY T0." + orderColumn);
		List<Object> params = new ArrayList<>(Arrays.asList(groups.params()));
		params.addAll(keys);
		Map<Object, DynamicObject> byPk = new LinkedHashMap<>();
		Map<IComplexProperty, Map<DynamicObject, Object>> refs = new LinkedHashMap<>();
		try (DataSet ds = DB.queryDataSet(table, route(type), sql, params.toArray())) {
			while (ds.hasNext()) {
				Row row = ds.next();
				DynamicObject obj = (DynamicObject) type.createInstance();
				for (IDataEntityProperty prop : type.getProperties()) {
					String column = tableGroup(prop) == null ? prop.getAlias() : "#" + prop.getName();
					if (prop.isDbIgnore() || column == null || column.isEmpty()
							|| ds.getRowMeta().getFieldIndex(column, false) < 0) {
						continue;
					}
					Object value = row.get(column);
					if (prop instanceof IComplexProperty) {
						if (value != null && !isEmptyKey(value)) {
							refs.computeIfAbsent((IComplexProperty) prop, k -> new LinkedHashMap<>()).put(obj, value);
						}
						IDataEntityProperty refId = ((IComplexProperty) prop).getRefIdProp();
						if (refId != null && refId != prop) {
							refId.setValueFast(obj, convert(value == null && numberKey((IComplexProperty) prop) ? 0L : value,
									refId.getPropertyType()));
						}
					} else if (prop instanceof ISimpleProperty && !((ISimpleProperty) prop).isLocalizable()) {
						prop.setValueFast(obj, convert(value, prop.getPropertyType()));
					}
				}
				obj.getDataEntityState().setFromDatabase(true);
				Object pkValue = pk.getValueFast(obj);
				byPk.put(pkValue, obj);
				byKey.computeIfAbsent(String.valueOf(row.get(keyColumn)), k -> new ArrayList<>()).add(obj);
			}
		}
		if (byPk.isEmpty()) {
			return byKey;
		}
		readLocaleTexts(type, byPk);
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof ICollectionProperty && depth > 0) {
				IDataEntityType itemType = ((ICollectionProperty) prop).getItemType();
				if (itemType == null || itemType.isDbIgnore() || !(itemType instanceof DynamicObjectType)) {
					continue;
				}
				Map<String, List<DynamicObject>> items = readRows(itemType, pk.getAlias(), byPk.keySet(), depth);
				for (Map.Entry<Object, DynamicObject> parent : byPk.entrySet()) {
					List<DynamicObject> rows = items.get(String.valueOf(parent.getKey()));
					if (rows != null) {
						parent.getValue().getDynamicObjectCollection(prop.getName()).addAll(rows);
					}
				}
			}
		}
		for (Map.Entry<IComplexProperty, Map<DynamicObject, Object>> ref : refs.entrySet()) {
			if (depth <= 0) {
				break;
			}
			IDataEntityType refType = refType(ref.getKey());
			if (refType == null || refType.getPrimaryKey() == null) {
				continue;
			}
			Map<String, List<DynamicObject>> found = readRows(refType, refType.getPrimaryKey().getAlias(),
					new ArrayList<>(new java.util.LinkedHashSet<>(ref.getValue().values())), depth - 1);
			for (Map.Entry<DynamicObject, Object> owner : ref.getValue().entrySet()) {
				List<DynamicObject> rows = found.get(String.valueOf(owner.getValue()));
				if (rows != null) {
					ref.getKey().setValueFast(owner.getKey(), rows.get(0));
				}
			}
		}
		return byKey;
	}

	/** Sets the localizable texts of the objects from the "_L" table, all languages. */
	private static void readLocaleTexts(IDataEntityType type, Map<Object, DynamicObject> byPk) {
		List<ISimpleProperty> texts = localizable(type);
		if (texts.isEmpty()) {
			return;
		}
		String pkColumn = type.getPrimaryKey().getAlias();
		String sql = "SELECT * FROM " + type.getAlias() + "_L WHERE " + pkColumn + " IN (" + marks(byPk.size()) + ")";
		Map<String, DynamicObject> byKey = new HashMap<>();
		byPk.forEach((k, v) -> byKey.put(String.valueOf(k), v));
		try (DataSet ds = DB.queryDataSet(type.getAlias(), route(type), sql, byPk.keySet().toArray())) {
			while (ds.hasNext()) {
				Row row = ds.next();
				DynamicObject obj = byKey.get(String.valueOf(row.get(pkColumn)));
				String localeId = row.getString(LOCALE_COLUMN);
				for (ISimpleProperty prop : texts) {
					Object text = row.get(prop.getAlias());
					Object current = prop.getValueFast(obj);
					if (ILocaleString.class.isAssignableFrom(prop.getPropertyType()) || current instanceof ILocaleString) {
						LocaleString value = current instanceof LocaleString ? (LocaleString) current : new LocaleString();
						value.setItem(localeId, text == null ? null : text.toString());
						prop.setValueFast(obj, value);
					} else if (LocaleValue.getCurrentLocaleId().equals(localeId)) {
						prop.setValueFast(obj, text);
					}
				}
			}
		}
	}

	private static List<ISimpleProperty> localizable(IDataEntityType type) {
		List<ISimpleProperty> texts = new ArrayList<>();
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof ISimpleProperty && ((ISimpleProperty) prop).isLocalizable() && !prop.isDbIgnore()
					&& prop.getAlias() != null && !prop.getAlias().isEmpty()) {
				texts.add((ISimpleProperty) prop);
			}
		}
		return texts;
	}

	/** The column that orders an entry's rows: that of its "seq" property, where it has one. */
	private static String seqColumn(IDataEntityType type) {
		IDataEntityProperty seq = type.getParent() == null ? null : type.getProperties().get("seq");
		return seq == null || seq.getAlias() == null || seq.getAlias().isEmpty() ? null : seq.getAlias();
	}

	/** The suffix of the table group that the property lies in; null for one of the type's own table. */
	private static String tableGroup(IDataEntityProperty prop) {
		return prop.getTableGroup() == null || prop.getTableGroup().isEmpty() ? null : prop.getTableGroup();
	}

	/** The table of a table group: the type's table and the group's suffix. */
	private static String groupTable(IDataEntityType type, String tableGroup) {
		return type.getAlias() + "_" + tableGroup;
	}

	/** The type of the referenced entity, with its table; looked up by name where the reference's type has none. */
	private IDataEntityType refType(IComplexProperty prop) {
		IDataEntityType refType = prop.getComplexType();
		if (refType != null && (refType.getAlias() == null || refType.getAlias().isEmpty()) && refType.getName() != null) {
			refType = getDataEntityType(refType.getName());
		}
		return refType;
	}

	/** Whether the reference's key is a number: an empty one is then kept and read as 0, as the platform keeps it. */
	private static boolean numberKey(IComplexProperty prop) {
		IDataEntityType refType = prop.getComplexType();
		IDataEntityProperty key = refType != null && refType.getPrimaryKey() != null ? refType.getPrimaryKey() : prop.getRefIdProp();
		Class<?> type = key == null ? null : key.getPropertyType();
		return type != null && (Number.class.isAssignableFrom(type) || type == long.class || type == int.class);
	}

	private static boolean isEmptyKey(Object value) {
		return value == null || "".equals(value.toString().trim())
				|| (value instanceof Number && ((Number) value).doubleValue() == 0);
	}

	private static String marks(int count) {
		return String.join(", ", Collections.nCopies(count, "?"));
	}

	/** A column value as the property's type takes it. */
	static Object convert(Object value, Class<?> type) {
		if (value == null || type == null || type.isInstance(value)) {
			return value == null && type != null && type.isPrimitive() ? defaultOf(type) : value;
		}
		String text = value.toString().trim();
		if (type == Boolean.class || type == boolean.class) {
			return "1".equals(text) || "true".equalsIgnoreCase(text);
		}
		if (type == Long.class || type == long.class) {
			return text.isEmpty() ? defaultOf(type) : new BigDecimal(text).longValue();
		}
		if (type == Integer.class || type == int.class) {
			return text.isEmpty() ? defaultOf(type) : new BigDecimal(text).intValue();
		}
		if (type == BigDecimal.class) {
			return text.isEmpty() ? null : new BigDecimal(text);
		}
		if (type == String.class) {
			return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value.toString();
		}
		if (ILocaleString.class.isAssignableFrom(type)) {
			return new LocaleString(value.toString());
		}
		return value;
	}

	private static Object defaultOf(Class<?> type) {
		if (type == boolean.class) {
			return false;
		}
		if (type == long.class) {
			return 0L;
		}
		if (type == int.class) {
			return 0;
		}
		return null;
	}

	// ---- writing whole objects ----

	public void insert(DynamicObject obj) {
		insert(new DynamicObject[] { obj });
	}

	public void insert(Collection<DynamicObject> objs) {
		insert(objs.toArray(new DynamicObject[0]));
	}

	/** Inserts the objects with their localized texts and entries; an empty primary key gets a new id. */
	public void insert(DynamicObject[] objs) {
		for (DynamicObject obj : objs) {
			insertRow(obj.getDataEntityType(), obj, null, null);
		}
	}

	/** Updates the objects' rows, their localized texts and entries; the count of objects whose row was there. */
	public int update(DynamicObject obj) {
		return update(Collections.singletonList(obj));
	}

	public int update(Collection<DynamicObject> objs) {
		int count = 0;
		for (DynamicObject obj : objs) {
			IDataEntityType type = obj.getDataEntityType();
			Object pkValue = type.getPrimaryKey().getValueFast(obj);
			Map<String, Object> values = columnValues(type, obj, null);
			String pkColumn = type.getPrimaryKey().getAlias();
			values.remove(pkColumn);
			List<Object> params = new ArrayList<>(values.values());
			params.add(pkValue);
			StringBuilder sql = new StringBuilder("UPDATE ").append(type.getAlias()).append(" SET ");
			int i = 0;
			for (String column : values.keySet()) {
				sql.append(i++ == 0 ? "" : ", ").append(column).append(" = ?");
			}
			sql.append(" WHERE ").append(pkColumn).append(" = ?");
			if (!values.isEmpty() && DB.update(route(type), sql.toString(), params.toArray()) == 0) {
				continue;
			}
			count++;
			writeTableGroups(type, obj);
			deleteChildren(type, Collections.singletonList(pkValue));
			writeChildren(type, obj);
		}
		return count;
	}

	/** Updates the objects read from or written to the database whose row is there; inserts the others, which are new. */
	public void save(DynamicObject[] objs) {
		for (DynamicObject obj : objs) {
			IDataEntityType type = obj.getDataEntityType();
			Object pkValue = type.getPrimaryKey().getValueFast(obj);
			boolean there = obj.getDataEntityState().getFromDatabase() && !isEmptyKey(pkValue)
					&& DB.query(route(type), "SELECT 1 FROM " + type.getAlias() + " WHERE " + type.getPrimaryKey().getAlias()
							+ " = ?", new Object[] { pkValue }, java.sql.ResultSet::next);
			if (there) {
				update(obj);
			} else {
				insert(obj);
			}
		}
	}

	/** Deletes the objects that pass the filters, with their localized texts and entries; the count deleted. */
	public int delete(String entityName, QFilter[] filters) {
		IDataEntityType type = getDataEntityType(entityName);
		List<Object> pks = new ArrayList<>();
		try (DataSet ds = queryDataSet(entityName, entityName, type.getPrimaryKey().getName(), filters, null, 0, -1,
				WithDistinctable.get())) {
			ds.forEach(row -> pks.add(row.get(0)));
		}
		if (pks.isEmpty()) {
			return 0;
		}
		deleteChildren(type, pks);
		return DB.update(route(type), "DELETE FROM " + type.getAlias() + " WHERE " + type.getPrimaryKey().getAlias()
				+ " IN (" + marks(pks.size()) + ")", pks.toArray());
	}

	/** Deletes the localized texts and the entry rows (with theirs) of the owners. */
	private void deleteChildren(IDataEntityType type, List<Object> pks) {
		String pkColumn = type.getPrimaryKey().getAlias();
		if (!localizable(type).isEmpty()) {
			DB.update(route(type), "DELETE FROM " + type.getAlias() + "_L WHERE " + pkColumn + " IN (" + marks(pks.size())
					+ ")", pks.toArray());
		}
		for (IDataEntityProperty prop : type.getProperties()) {
			if (!(prop instanceof ICollectionProperty)) {
				continue;
			}
			IDataEntityType itemType = ((ICollectionProperty) prop).getItemType();
			if (itemType == null || itemType.isDbIgnore() || itemType.getPrimaryKey() == null) {
				continue;
			}
			List<Object> itemPks = DB.query(route(itemType), "SELECT " + itemType.getPrimaryKey().getAlias() + " FROM "
					+ itemType.getAlias() + " WHERE " + pkColumn + " IN (" + marks(pks.size()) + ")", pks.toArray(), rs -> {
						List<Object> found = new ArrayList<>();
						while (rs.next()) {
							found.add(rs.getObject(1));
						}
						return found;
					});
			if (!itemPks.isEmpty()) {
				deleteChildren(itemType, itemPks);
				DB.update(route(itemType), "DELETE FROM " + itemType.getAlias() + " WHERE " + pkColumn + " IN ("
						+ marks(pks.size()) + ")", pks.toArray());
			}
		}
	}

	private void insertRow(IDataEntityType type, DynamicObject obj, String parentColumn, Object parentPk) {
		ISimpleProperty pk = type.getPrimaryKey();
		if (isEmptyKey(pk.getValueFast(obj))) {
			Class<?> pkType = pk.getPropertyType();
			pk.setValueFast(obj, pkType == String.class ? DB.genStringId(type.getAlias())
					: convert(DB.genLongId(type.getAlias()), pkType));
		}
		Map<String, Object> values = columnValues(type, obj, null);
		if (parentColumn != null) {
			values.put(parentColumn, parentPk);
		}
		DB.execute(route(type), "INSERT INTO " + type.getAlias() + " (" + String.join(", ", values.keySet())
				+ ") VALUES (" + marks(values.size()) + ")", values.values().toArray());
		writeTableGroups(type, obj);
		writeChildren(type, obj);
	}

	/**
	 * Writes the properties of each table group into the group's table, in the row of the object's key (added where
	 * there is none); the columns that no property maps keep their values.
	 */
	private static void writeTableGroups(IDataEntityType type, DynamicObject obj) {
		String pkColumn = type.getPrimaryKey().getAlias();
		Object pkValue = type.getPrimaryKey().getValueFast(obj);
		Set<String> groups = new LinkedHashSet<>();
		for (IDataEntityProperty prop : type.getProperties()) {
			if (tableGroup(prop) != null) {
				groups.add(tableGroup(prop));
			}
		}
		for (String group : groups) {
			Map<String, Object> values = columnValues(type, obj, group);
			if (values.isEmpty()) {
				continue;
			}
			String table = groupTable(type, group);
			List<Object> params = new ArrayList<>(values.values());
			params.add(pkValue);
			if (DB.update(route(type), "UPDATE " + table + " SET " + String.join(" = ?, ", values.keySet()) + " = ? WHERE "
					+ pkColumn + " = ?", params.toArray()) == 0) {
				values.put(pkColumn.toUpperCase(Locale.ROOT), pkValue);
				DB.execute(route(type), "INSERT INTO " + table + " (" + String.join(", ", values.keySet()) + ") VALUES ("
						+ marks(values.size()) + ")", values.values().toArray());
			}
		}
	}

	/** Writes the localized texts (a row a language) and the entry rows of the object. */
	private void writeChildren(IDataEntityType type, DynamicObject obj) {
		String pkColumn = type.getPrimaryKey().getAlias();
		Object pkValue = type.getPrimaryKey().getValueFast(obj);
		List<ISimpleProperty> texts = localizable(type);
		if (!texts.isEmpty()) {
			Map<String, Map<String, Object>> byLocale = new LinkedHashMap<>();
			for (ISimpleProperty prop : texts) {
				Object value = prop.getValueFast(obj);
				if (value instanceof ILocaleString) {
					for (Map.Entry<String, String> item : ((LocaleString) toLocale(value)).entrySet()) {
						byLocale.computeIfAbsent(item.getKey(), k -> new LinkedHashMap<>()).put(prop.getAlias(), item.getValue());
					}
				} else if (value != null) {
					byLocale.computeIfAbsent(LocaleValue.getCurrentLocaleId(), k -> new LinkedHashMap<>()).put(prop.getAlias(), value);
				}
			}
			for (Map.Entry<String, Map<String, Object>> locale : byLocale.entrySet()) {
				Map<String, Object> values = new LinkedHashMap<>();
				values.put("FPKID", DB.genStringId(type.getAlias() + "_L"));
				values.put(pkColumn, pkValue);
				values.put(LOCALE_COLUMN, locale.getKey());
				values.putAll(locale.getValue());
				DB.execute(route(type), "INSERT INTO " + type.getAlias() + "_L (" + String.join(", ", values.keySet())
						+ ") VALUES (" + marks(values.size()) + ")", values.values().toArray());
			}
		}
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof ICollectionProperty) {
				IDataEntityType itemType = ((ICollectionProperty) prop).getItemType();
				if (itemType == null || itemType.isDbIgnore()) {
					continue;
				}
				Object rows = prop.getValueFast(obj);
				if (rows instanceof Collection) {
					for (Object row : (Collection<?>) rows) {
						insertRow(itemType, (DynamicObject) row, pkColumn, pkValue);
					}
				}
			}
		}
		obj.getDataEntityState().setFromDatabase(true);
	}

	private static ILocaleString toLocale(Object value) {
		if (value instanceof LocaleString) {
			return (LocaleString) value;
		}
		LocaleString text = new LocaleString();
		text.putAll((Map<String, String>) value);
		return text;
	}

	/**
	 * The values of the object's columns in its own table (tableGroup null) or in the table of that group: simple
	 * properties and the keys of its references.
	 */
	private static Map<String, Object> columnValues(IDataEntityType type, DynamicObject obj, String tableGroup) {
		Map<String, Object> values = new LinkedHashMap<>();
		for (IDataEntityProperty prop : type.getProperties()) {
			String column = prop.getAlias();
			if (prop.isDbIgnore() || column == null || column.isEmpty() || prop instanceof ICollectionProperty) {
				continue;
			}
			// a localized text lives in the type's _L table, a property of a table group in the group's table
			if (prop instanceof ISimpleProperty && ((ISimpleProperty) prop).isLocalizable()
					|| !Objects.equals(tableGroup(prop), tableGroup)) {
				continue;
			}
			Object value = prop.getValueFast(obj);
			if (prop instanceof IComplexProperty) {
				if (value instanceof DynamicObject) {
					value = ((DynamicObject) value).getPkValue();
				} else if (((IComplexProperty) prop).getRefIdProp() != null) {
					value = ((IComplexProperty) prop).getRefIdProp().getValueFast(obj);
				}
				if (isEmptyKey(value) && numberKey((IComplexProperty) prop)) {
					value = 0L;
				}
			} else if (value instanceof ILocaleString) {
				value = ((ILocaleString) value).getLocaleValue();
			}
			if (!values.containsKey(column.toUpperCase(Locale.ROOT)) || value != null) {
				values.remove(column.toUpperCase(Locale.ROOT));
				values.put(column.toUpperCase(Locale.ROOT), value);
			}
		}
		return values;
	}

	/**
	 * The SELECT of an entity's fields and filters: each property path becomes a column of the
	 * table it lies in, the tables joined as the paths go through entries, references and
	 * localized texts.
	 */
	private static final class SelectSql {

		static final String KEY = "__pk";

		private final ORM orm;
		private final IDataEntityType type;
		/** The alias of each joined path, and the join clauses in order. */
		private final Map<String, String> joinAliases = new HashMap<>();
		private final List<String> joins = new ArrayList<>();
		private final List<Object> joinParams = new ArrayList<>();
		private final List<Object> whereParams = new ArrayList<>();

		SelectSql(ORM orm, IDataEntityType type) {
			this.orm = orm;
			this.type = type;
		}

		/** The fields as pairs of path and name: "path [as] alias" names it alias, a bare path itself. */
		static List<String[]> parseFields(String selectFields) {
			List<String[]> fields = new ArrayList<>();
			if (selectFields == null) {
				return fields;
			}
			for (String item : selectFields.split(",")) {
				String[] parts = item.trim().split("\\s+");
				if (parts[0].isEmpty()) {
					continue;
				}
				String alias = parts.length > 2 && "as".equalsIgnoreCase(parts[1]) ? parts[2]
						: parts.length > 1 ? parts[1] : parts[0];
				fields.add(new String[] { parts[0], alias.replace("\"", "") });
			}
			return fields;
		}

		Object[] params() {
			List<Object> params = new ArrayList<>(joinParams);
			params.addAll(whereParams);
			return params.toArray();
		}

		String select(String selectFields, QFilter[] filters, String orderBys, boolean distinct, int start, int limit) {
			List<String[]> fields = parseFields(selectFields);
			if (fields.isEmpty() || "*".equals(fields.get(0)[0])) {
				fields = new ArrayList<>();
				for (IDataEntityProperty prop : type.getProperties()) {
					if (!(prop instanceof ICollectionProperty) && !prop.isDbIgnore() && prop.getAlias() != null
							&& !prop.getAlias().isEmpty()) {
						fields.add(new String[] { prop.getName(), prop.getName() });
					}
				}
			}
			StringBuilder columns = new StringBuilder();
			for (String[] field : fields) {
				columns.append(columns.length() == 0 ? "" : ", ").append(column(field[0], true)).append(" \"")
						.append(field[1]).append('"');
			}
			StringBuilder where = new StringBuilder();
			if (filters != null) {
				for (QFilter filter : filters) {
					if (filter != null) {
						where.append(where.length() == 0 ? " WHERE " : " AND ")
								.append(filter.toSql(name -> column(name, false), whereParams));
					}
				}
			}
			StringBuilder order = new StringBuilder();
			if (orderBys != null && !orderBys.trim().isEmpty()) {
				for (String item : orderBys.split(",")) {
					String[] parts = item.trim().split("\\s+");
					order.append(order.length() == 0 ? " ORDER BY " : ", ").append(column(parts[0], true))
							.append(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? " DESC" : "");
				}
			}
			StringBuilder sql = new StringBuilder("SELECT ").append(distinct ? "DISTINCT " : "").append(columns)
					.append(" FROM ").append(type.getAlias()).append(" T0");
			joins.forEach(sql::append);
			sql.append(where).append(order);
			if (start > 0) {
				sql.append(" OFFSET ").append(start).append(" ROWS");
			}
			if (limit > 0) {
				sql.append(" FETCH FIRST ").append(limit).append(" ROWS ONLY");
			}
			return sql.toString();
		}

		/**
		 * The column of a property path, joining the tables on the way; null for a name that is no
		 * property (unless strict, which fails on it).
		 */
		String column(String path, boolean strict) {
			IDataEntityType current = type;
			String table = "T0";
			String prefix = "";
			String[] parts = path.split("\\.");
			for (int i = 0; i < parts.length; i++) {
				IDataEntityProperty prop = current.getProperties().get(parts[i]);
				boolean last = i == parts.length - 1;
				if (prop == null) {
					if (strict) {
						throw new KDException(BosErrorCode.fieldNotExist, current.getName() + " has no property " + path);
					}
					return null;
				}
				prefix = prefix.isEmpty() ? prop.getName() : prefix + "." + prop.getName();
				if (prop instanceof ICollectionProperty) {
					IDataEntityType itemType = ((ICollectionProperty) prop).getItemType();
					String pkColumn = current.getPrimaryKey().getAlias();
					String itemTable = join(prefix, " LEFT JOIN " + itemType.getAlias() + " %s ON %s." + pkColumn + " = "
							+ table + "." + pkColumn);
					if (last) {
						return itemTable + "." + itemType.getPrimaryKey().getAlias();
					}
					current = itemType;
					table = itemTable;
				} else if (prop instanceof IComplexProperty) {
					String fk = table + "." + prop.getAlias();
					if (last || (i == parts.length - 2 && "id".equalsIgnoreCase(parts[i + 1]))) {
						return fk;
					}
					IDataEntityType refType = orm.refType((IComplexProperty) prop);
					table = join(prefix, " LEFT JOIN " + refType.getAlias() + " %s ON %s."
							+ refType.getPrimaryKey().getAlias() + " = " + fk);
					current = refType;
				} else if (last) {
					if (prop instanceof ISimpleProperty && ((ISimpleProperty) prop).isLocalizable()) {
						String pkColumn = current.getPrimaryKey().getAlias();
						boolean added = !joinAliases.containsKey(key(prefix + "#L"));
						String textTable = join(prefix + "#L", " LEFT JOIN " + current.getAlias() + "_L %s ON %s."
								+ pkColumn + " = " + table + "." + pkColumn + " AND %s." + LOCALE_COLUMN + " = ?");
						if (added) {
							joinParams.add(LocaleValue.getCurrentLocaleId());
						}
						return textTable + "." + prop.getAlias();
					}
					if (tableGroup(prop) != null) {
						// a property of a table group lives in the type's table of that suffix, by the same key
						String pkColumn = current.getPrimaryKey().getAlias();
						return join(prefix.substring(0, prefix.lastIndexOf('.') + 1) + "#" + prop.getTableGroup(), " LEFT JOIN "
								+ groupTable(current, prop.getTableGroup()) + " %s ON %s." + pkColumn + " = " + table + "." + pkColumn)
								+ "." + prop.getAlias();
					}
					return table + "." + prop.getAlias();
				} else {
					if (strict) {
						throw new KDException(BosErrorCode.fieldNotExist, path + " goes through a simple property");
					}
					return null;
				}
			}
			return null;
		}

		/** The alias of the joined table for the path, the join (its %s standing for the alias) added once. */
		private String join(String path, String pattern) {
			String alias = joinAliases.get(key(path));
			if (alias == null) {
				alias = "T" + (joins.size() + 1);
				joinAliases.put(key(path), alias);
				joins.add(pattern.replace("%s", alias));
			}
			return alias;
		}

		private static String key(String path) {
			return path.toLowerCase(Locale.ROOT);
		}
	}
}
