/*
 * Loads, creates, saves and deletes DynamicObjects, passing key-based calls straight to
 * BusinessDataReader and BusinessDataWriter. Filter-based loads work in two steps. First
 * queryPrimaryKeys runs an ORM query for the primary key column alone and keeps each key once, in
 * query order, up to an optional limit. Then loadInOrder loads those keys through the reader and
 * puts the results back into that order. A non-blank select list swaps the full entity type for a
 * sub type built from the listed properties. The single-object cache loads take the first value of
 * the map that the cache loads return.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Loads and saves business data (DynamicObjects) by entity number or type. Reads go through
 * BusinessDataReader, writes through BusinessDataWriter; a select list loads only those properties
 * (plus the primary key), through a sub type of the entity.
 */
public class BusinessDataServiceHelper {

	/**
	 * Passed as the first argument of every ORM.queryDataSet call that queryPrimaryKeys makes.
	 */
	private static final String ALGO_KEY = "BusinessDataServiceHelper.load";

	public static DynamicObject newDynamicObject(String entityName) {
		// The entity's cached type creates the instance, and the result is cast to DynamicObject.
		return (DynamicObject) EntityMetadataCache.getDataEntityType(entityName).createInstance();
	}

	public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
		return BusinessDataReader.loadSingle(pk, type);
	}

	public static DynamicObject loadSingle(Object pk, String entityName) {
		return loadSingle(pk, EntityMetadataCache.getDataEntityType(entityName));
	}

	public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
		// getSubType narrows the type to the listed properties; a blank list loads the full type.
		return loadSingle(pk, getSubType(entityName, selectProperties));
	}

	/**
	 * The first data entity that meets the filters, or null when none does.
	 */
	public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
		// A top of 1 makes queryPrimaryKeys stop after the first key, so at most one object is
		// loaded. With no orderBy, "first" is whatever order the query returns.
		DynamicObject[] objs = load(entityName, selectProperties, filters, null, 1);
		return objs.length == 0 ? null : objs[0];
	}

	public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
		// The key is wrapped in a one-element array for the map-returning cache load; first gives
		// null when that map is empty.
		return first(loadFromCache(new Object[] { pk }, type));
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
		return loadSingleFromCache(pk, EntityMetadataCache.getDataEntityType(entityName));
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
		return loadSingleFromCache(pk, getSubType(entityName, selectProperties));
	}

	public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
		return first(loadFromCache(entityName, filters));
	}

	public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
		return first(loadFromCache(entityName, selectProperties, filters));
	}

	public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
		return BusinessDataReader.load(pkArray, type, true);
	}

	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
		return load(entityName, selectProperties, filters, null);
	}

	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
		// A top of -1 means no limit, because queryPrimaryKeys only applies the limit when top >=
		// 0.
		return load(entityName, selectProperties, filters, orderBy, -1);
	}

	/**
	 * Loads at most top data entities in the order given by orderBy; a negative top loads all.
	 */
	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
			int top) {
		// Keys are queried first (filtered, ordered, duplicates dropped), then the objects are
		// loaded and put back into that key order.
		List<Object> pks = queryPrimaryKeys(entityName, filters, orderBy, top);
		return loadInOrder(pks, getSubType(entityName, selectProperties));
	}

	/**
	 * Loads one page: pageIndex counts from 0 and a page holds pageSize data entities.
	 */
	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
			int pageIndex, int pageSize) {
		// Keys are queried up to the end of the page. For example, pageIndex 2 with pageSize 10
		// gives start 20 and top 30, and keys 20 to 29 are kept.
		int start = pageIndex * pageSize;
		List<Object> pks = queryPrimaryKeys(entityName, filters, orderBy, start + pageSize);
		// When fewer keys come back than start, the page is empty and loadInOrder returns an empty
		// array. Otherwise subList keeps the keys from start to the end, which top has capped at
		// pageSize.
		List<Object> page = start >= pks.size() ? new ArrayList<>() : pks.subList(start, pks.size());
		return loadInOrder(page, getSubType(entityName, selectProperties));
	}

	public static Map<Object, DynamicObject> loadFromCache(Object[] pkArray, DynamicObjectType type) {
		return BusinessDataReader.loadFromCache(pkArray, type);
	}

	public static Map<Object, DynamicObject> loadFromCache(Object[] pkArray, String entityName) {
		return loadFromCache(pkArray, EntityMetadataCache.getDataEntityType(entityName));
	}

	public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
		return BusinessDataReader.loadFromCache(entityName, filters);
	}

	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
		return loadFromCache(entityName, selectProperties, filters, null);
	}

	/**
	 * The map keeps the order given by orderBy.
	 */
	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters,
			String orderBy) {
		// All matching keys, in query order and without duplicates, are passed as one array to the
		// cache load.
		List<Object> pks = queryPrimaryKeys(entityName, filters, orderBy, -1);
		return loadFromCache(pks.toArray(), getSubType(entityName, selectProperties));
	}

	public static void loadRefence(Object[] dataEntities, IDataEntityType type) {
		BusinessDataReader.loadRefence(dataEntities, type);
	}

	public static Object[] save(IDataEntityType type, Object[] dataEntities) {
		return BusinessDataWriter.save(type, dataEntities);
	}

	public static void delete(IDataEntityType type, Object[] pks) {
		BusinessDataWriter.delete(type, pks);
	}

	private static DynamicObjectType getSubType(String entityName, String selectProperties) {
		// A null, empty or whitespace-only list loads the whole entity type.
		if (StringUtils.isBlank(selectProperties)) {
			return EntityMetadataCache.getDataEntityType(entityName);
		}
		// "id, number,org.name" loads the properties id, number and org.
		Set<String> props = new LinkedHashSet<>();
		// Pieces are trimmed and empty ones dropped, so "a,,b" gives a and b. The LinkedHashSet
		// drops repeated names and keeps their first order.
		for (String field : selectProperties.split(",")) {
			String name = field.trim();
			if (name.length() > 0) {
				props.add(name);
			}
		}
		return EntityMetadataCache.getSubDataEntityType(entityName, props);
	}

	private static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
		// The key column's name comes from the full entity's metadata, and only that column is
		// queried.
		String pkName = EntityMetadataCache.getDataEntityType(entityName).getPrimaryKey().getName();
		// The LinkedHashSet drops a key that comes back on several rows and keeps the order in
		// which each key was first seen.
		Set<Object> pks = new LinkedHashSet<>();
		ORM orm = ORM.create();
		// try-with-resources closes the DataSet both on the early break and when the query throws.
		try (DataSet ds = orm.queryDataSet(ALGO_KEY, entityName, pkName, filters, orderBy)) {
			for (Row row : ds) {
				// The check counts distinct keys, not rows, and runs before the add, so at most
				// top keys are kept; a top of 0 keeps none.
				if (top >= 0 && pks.size() >= top) {
					break;
				}
				// Rows of entry fields in the filter repeat the bill's key, each bill is loaded once.
				pks.add(row.get(0));
			}
		}
		// Copied into a list so callers can take a subList for paging.
		return new ArrayList<>(pks);
	}

	private static DynamicObject[] loadInOrder(List<Object> pks, DynamicObjectType type) {
		// No keys means no reader call; an empty array is returned at once.
		if (pks.isEmpty()) {
			return new DynamicObject[0];
		}
		DynamicObject[] objs = load(pks.toArray(), type);
		// Keys are matched by their String form, so the same key value held as Long 5 or Integer 5
		// still matches "5".
		Map<String, DynamicObject> byPk = new HashMap<>(objs.length);
		for (DynamicObject obj : objs) {
			byPk.put(String.valueOf(obj.getPkValue()), obj);
		}
		List<DynamicObject> ordered = new ArrayList<>(objs.length);
		for (Object pk : pks) {
			DynamicObject obj = byPk.get(String.valueOf(pk));
			// A queried key that the reader did not return is skipped, so the result can be
			// shorter than pks.
			if (obj != null) {
				ordered.add(obj);
			}
		}
		return ordered.toArray(new DynamicObject[0]);
	}

	private static DynamicObject first(Map<Object, DynamicObject> map) {
		// The first value in the map's own iteration order, or null for an empty map.
		return map.isEmpty() ? null : map.values().iterator().next();
	}
}
