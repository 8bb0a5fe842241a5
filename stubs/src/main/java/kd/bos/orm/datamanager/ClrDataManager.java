// Stand-in for the platform's data manager of plain Java entities (stored rows of metadata and the like): their simple properties are the columns of the type's table.
package kd.bos.orm.datamanager;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * An entity read from its table, or saved before, is updated by its key; any other is inserted.
 */
class ClrDataManager implements IDataManager {

	private final IDataEntityType type;

	ClrDataManager(IDataEntityType type) {
		this.type = type;
	}

	private DBRoute route() {
		String key = type.getDBRouteKey();
		return key == null || key.isEmpty() ? DBRoute.meta : DBRoute.of(key);
	}

	private List<ISimpleProperty> columns() {
		List<ISimpleProperty> columns = new ArrayList<>();
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof ISimpleProperty && !prop.isDbIgnore() && prop.getAlias() != null) {
				columns.add((ISimpleProperty) prop);
			}
		}
		return columns;
	}

	@Override
	public Object read(Object pk) {
		Object[] found = read(new Object[] { pk });
		return found.length == 0 ? null : found[0];
	}

	@Override
	public Object[] read(Object[] pks) {
		List<Object> keys = new ArrayList<>();
		for (Object pk : pks) {
			if (pk != null) {
				keys.add(pk);
			}
		}
		if (keys.isEmpty()) {
			return new Object[0];
		}
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		return readWhere(type.getPrimaryKey().getAlias() + " IN (" + marks + ")", keys.toArray());
	}

	@Override
	public Object[] read(List<?> pks) {
		return read(pks.toArray());
	}

	@Override
	public Object[] read(ReadWhere where) {
		return readWhere(where.getWhereSql(), where.getParams().toArray());
	}

	private Object[] readWhere(String whereSql, Object[] params) {
		List<ISimpleProperty> columns = columns();
		String sql = "SELECT * FROM " + type.getAlias() + " WHERE " + whereSql;
		List<Object> entities = DB.query(route(), sql, params, rs -> {
			List<Object> list = new ArrayList<>();
			Set<String> names = columnNames(rs);
			while (rs.next()) {
				Object entity = type.createInstance();
				for (ISimpleProperty prop : columns) {
					if (names.contains(prop.getAlias().toUpperCase())) {
						Object value = convert(rs.getObject(prop.getAlias()), prop.getPropertyType());
						if (value != null || !prop.getPropertyType().isPrimitive()) {
							prop.setValueFast(entity, value);
						}
					}
				}
				snapshot(entity);
				list.add(entity);
			}
			return list;
		});
		return entities.toArray();
	}

	private static Set<String> columnNames(ResultSet rs) throws java.sql.SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		Set<String> names = new HashSet<>();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			names.add(meta.getColumnLabel(i).toUpperCase());
		}
		return names;
	}

	/** A column's value as a value of the property's type. */
	private static Object convert(Object value, Class<?> type) {
		if (value == null) {
			return null;
		}
		if (type == boolean.class || type == Boolean.class) {
			String s = value.toString().trim();
			return "1".equals(s) || "true".equalsIgnoreCase(s);
		} else if (type == String.class) {
			return value.toString();
		} else if (type == int.class || type == Integer.class) {
			return new BigDecimal(value.toString().trim()).intValue();
		} else if (type == long.class || type == Long.class) {
			return new BigDecimal(value.toString().trim()).longValue();
		} else if (type == short.class || type == Short.class) {
			return new BigDecimal(value.toString().trim()).shortValue();
		} else if (type == BigDecimal.class) {
			return new BigDecimal(value.toString().trim());
		}
		return value;
	}

	/** Records the key the entity's row holds, so that a later save updates that row. */
	private void snapshot(Object entity) {
		PkSnapshotSet set = new PkSnapshotSet(1);
		set.Snapshots.add(new PkSnapshot(type.getAlias(), new Object[] { type.getPrimaryKey().getValueFast(entity) }));
		type.setPkSnapshot(entity, set);
	}

	@Override
	public List<Object> select(List<Object> pks) {
		return new ArrayList<>(Arrays.asList(read(pks.toArray())));
	}

	@Override
	public void setSelectHeadOnly(boolean selectHeadOnly) {
		// a plain entity has no entry rows
	}

	@Override
	public void setStartRowIndex(int startRowIndex) {
		// a plain entity has no entry rows
	}

	@Override
	public void setPageSize(int pageSize) {
		// a plain entity has no entry rows
	}

	@Override
	public void setCurrentUserId(String userId) {
		// the rows keep no record of who writes
	}

	@Override
	public void setOption(OperateOption option) {
		// no option applies to plain rows
	}

	@Override
	public void save(Object[] dataEntities, boolean commitPkSnapshot) {
		for (Object entity : dataEntities) {
			if (entity == null) {
				continue;
			}
			if (type.getPkSnapshot(entity) != null) {
				update(new Object[] { entity });
			} else {
				insert(entity);
			}
			if (commitPkSnapshot) {
				snapshot(entity);
			}
		}
	}

	private void insert(Object entity) {
		List<ISimpleProperty> columns = columns();
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		Object[] params = new Object[columns.size()];
		for (int i = 0; i < columns.size(); i++) {
			names.append(i == 0 ? "" : ",").append(columns.get(i).getAlias());
			marks.append(i == 0 ? "?" : ",?");
			params[i] = columns.get(i).getValueFast(entity);
		}
		DB.execute(route(), "INSERT INTO " + type.getAlias() + " (" + names + ") VALUES (" + marks + ")", params);
	}

	@Override
	public void update(Object[] dataEntities) {
		ISimpleProperty pk = type.getPrimaryKey();
		for (Object entity : dataEntities) {
			List<Object> params = new ArrayList<>();
			StringBuilder sets = new StringBuilder();
			for (ISimpleProperty prop : columns()) {
				if (prop == pk) {
					continue;
				}
				sets.append(sets.length() == 0 ? "" : ",").append(prop.getAlias()).append(" = ?");
				params.add(prop.getValueFast(entity));
			}
			params.add(pk.getValueFast(entity));
			DB.execute(route(), "UPDATE " + type.getAlias() + " SET " + sets + " WHERE " + pk.getAlias() + " = ?",
					params.toArray());
		}
	}

	@Override
	public void delete(Object[] pks) {
		if (pks == null || pks.length == 0) {
			return;
		}
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < pks.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		DB.execute(route(), "DELETE FROM " + type.getAlias() + " WHERE " + type.getPrimaryKey().getAlias() + " IN (" + marks + ")",
				pks);
	}
}
