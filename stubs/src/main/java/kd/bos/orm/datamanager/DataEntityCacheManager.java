// Stand-in for the platform's DataEntityCacheManager: an in-memory cache of data entities, a region a table.
package kd.bos.orm.datamanager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class DataEntityCacheManager {

	/** A table's cached entities by primary key, by number, and the primary keys found by filters. */
	private static class Region {
		final Map<String, Object> byPk = new ConcurrentHashMap<>();
		final Map<String, Object> byNumber = new ConcurrentHashMap<>();
		final Map<String, Object[]> pksByFilter = new ConcurrentHashMap<>();
	}

	private static final Map<String, Region> regions = new ConcurrentHashMap<>();

	private final IDataEntityType dt;
	private final Region region;

	public DataEntityCacheManager(IDataEntityType dt) {
		this.dt = dt;
		this.region = region(dt.getAlias() != null && !dt.getAlias().isEmpty() ? dt.getAlias() : dt.getName());
	}

	public DataEntityCacheManager(String tableName) {
		this.dt = null;
		this.region = region(tableName);
	}

	private static Region region(String tableName) {
		return regions.computeIfAbsent(String.valueOf(tableName).toLowerCase(Locale.ROOT), k -> new Region());
	}

	private static String key(Object value) {
		return String.valueOf(value);
	}

	/** The cached entities of the keys found, each under the key as given. */
	public Map<Object, Object> get(Object[] pks) {
		Map<Object, Object> found = new HashMap<>();
		for (Object pk : pks) {
			Object entity = region.byPk.get(key(pk));
			if (entity != null && holdsAllProperties(entity)) {
				found.put(pk, entity);
			}
		}
		return found;
	}

	/** False for an entity cached by a narrower type (fewer fields read) than this one: it is not found. */
	private boolean holdsAllProperties(Object entity) {
		if (dt == null || !(entity instanceof DynamicObject)) {
			return true;
		}
		DynamicObjectType cached = ((DynamicObject) entity).getDynamicObjectType();
		for (IDataEntityProperty prop : dt.getProperties()) {
			if (cached.getProperty(prop.getName()) == null) {
				return false;
			}
		}
		return true;
	}

	/** Caches the entities under their primary key values. */
	public void put(Object[] entities) {
		IDataEntityProperty pk = dt.getPrimaryKey();
		for (Object entity : entities) {
			Object pkValue = pk.getValueFast(entity);
			if (pkValue != null) {
				region.byPk.put(key(pkValue), entity);
			}
		}
	}

	/** Caches the entities under the values of the given property. */
	public void putByNumbers(String numberProperty, Object[] entities) {
		IDataEntityProperty prop = dt.getProperties().get(numberProperty);
		for (Object entity : entities) {
			Object number = prop.getValueFast(entity);
			if (number != null) {
				region.byNumber.put(key(number), entity);
			}
		}
	}

	public Map<Object, Object> getByNumbers(String[] numbers) {
		Map<Object, Object> found = new HashMap<>();
		for (String number : numbers) {
			Object entity = region.byNumber.get(key(number));
			if (entity != null) {
				found.put(number, entity);
			}
		}
		return found;
	}

	/** The primary keys cached for these filters; null where none are. */
	public Object[] getCachePks(QFilter[] filters) {
		Object[] pks = region.pksByFilter.get(filterKey(filters));
		return pks == null ? null : pks.clone();
	}

	public void putCachePks(QFilter[] filters, Object[] pks) {
		region.pksByFilter.put(filterKey(filters), pks.clone());
	}

	private static String filterKey(QFilter[] filters) {
		if (filters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (QFilter filter : filters) {
			sb.append(filter == null ? "null" : filter.toSerializedString()).append('\n');
		}
		return sb.toString();
	}

	/** Drops everything cached for the table. */
	public void removeByDt() {
		region.byPk.clear();
		region.byNumber.clear();
		region.pksByFilter.clear();
	}

	/** Drops the primary keys cached for filters. */
	public void removeByFilterDt() {
		region.pksByFilter.clear();
	}

	/** Drops the entities of the keys, with what was found by number or by filter, which may hold them. */
	public void removeByPrimaryKey(Object... pks) {
		Set<String> keys = new HashSet<>();
		for (Object pk : pks) {
			keys.add(key(pk));
			region.byPk.remove(key(pk));
		}
		if (dt != null) {
			IDataEntityProperty pk = dt.getPrimaryKey();
			region.byNumber.values().removeIf(entity -> keys.contains(key(pk.getValueFast(entity))));
		}
		region.pksByFilter.clear();
	}
}
