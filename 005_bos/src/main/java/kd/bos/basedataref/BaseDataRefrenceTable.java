/*
 * Keeps, for each base-data table, a companion table named with a "_r" suffix that has one
 * primary-key column and one row per key. createOrUpdateRefStatus creates that table on demand and
 * inserts keys not yet present. deleteRefStatus removes keys, and existsRefStatus filters a set of
 * ids down to those that have a row. A blank route key falls back to DBRoute.basedata and a blank
 * key column to "fid". Keys with a null value or a blank table name are skipped.
 */
package kd.bos.basedataref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;

/**
 * 基础资料引用状态表：表名为基础资料主表加 "_r"，记录已生效（非草稿）的基础资料主键。
 * 引用检查只检查状态表中有记录的数据。
 */
public class BaseDataRefrenceTable {

	private static final String SUFFIX = "_r";
	private static final String DEFAULT_PK = "fid";

	private BaseDataRefrenceTable() {
	}

	private static String getTableName(String baseTableName) {
		// For example, "t_bd_unit" becomes "t_bd_unit_r".
		return baseTableName + SUFFIX;
	}

	private static String getPkName(String pkFieldName) {
		return StringUtils.isBlank(pkFieldName) ? DEFAULT_PK : pkFieldName;
	}

	private static DBRoute getRoute(String dbRouteKey) {
		return StringUtils.isBlank(dbRouteKey) ? DBRoute.basedata : new DBRoute(dbRouteKey);
	}

	/**
	 * 创建引用状态表，已存在时不处理
	 */
	public static void createRefTable(DBRoute dbRoute, BaseDataRefenceKey refKey) {
		if (StringUtils.isBlank(refKey.getBaseTableName())) {
			return;
		}
		String table = getTableName(refKey.getBaseTableName());
		if (DB.exitsTable(dbRoute, table)) {
			return;
		}
		// The column type follows the key type: VARCHAR(36) for string keys (0) and BIGINT for any
		// other value.
		String pkType = refKey.getBasePKFieldType() == 0 ? "VARCHAR(36)" : "BIGINT";
		DB.execute(dbRoute, "CREATE TABLE IF NOT EXISTS " + table + " (" + getPkName(refKey.getBasePKFieldName()) + " " + pkType
				+ " NOT NULL PRIMARY KEY)");
	}

	/**
	 * 记录基础资料主键为已生效，已有记录的不重复记录
	 */
	public static void createOrUpdateRefStatus(Collection<BaseDataRefenceKey> refKeys) {
		for (BaseDataRefenceKey refKey : refKeys) {
			if (refKey.getBasePKValue() == null || StringUtils.isBlank(refKey.getBaseTableName())) {
				continue;
			}
			DBRoute route = getRoute(refKey.getBaseDBRouteKey());
			createRefTable(route, refKey);
			String table = getTableName(refKey.getBaseTableName());
			String pk = getPkName(refKey.getBasePKFieldName());
			// For long keys the value goes through Long.valueOf, so a non-numeric value throws
			// NumberFormatException.
			Object[] params = new Object[] { toPkValue(refKey, refKey.getBasePKValue()) };
			// Inserting only when the key is absent keeps repeated calls from adding a second row
			// under the primary key.
			boolean exists = DB.query(route, "SELECT 1 FROM " + table + " WHERE " + pk + " = ?", params, rs -> rs.next());
			if (!exists) {
				DB.execute(route, "INSERT INTO " + table + " (" + pk + ") VALUES (?)", params);
			}
		}
	}

	/**
	 * 删除基础资料主键的生效记录
	 */
	public static void deleteRefStatus(Collection<BaseDataRefenceKey> refKeys) {
		for (BaseDataRefenceKey refKey : refKeys) {
			if (refKey.getBasePKValue() == null || StringUtils.isBlank(refKey.getBaseTableName())) {
				continue;
			}
			DBRoute route = getRoute(refKey.getBaseDBRouteKey());
			String table = getTableName(refKey.getBaseTableName());
			// With no status table there is nothing to delete, and the table is not created.
			if (!DB.exitsTable(route, table)) {
				continue;
			}
			DB.execute(route, "DELETE FROM " + table + " WHERE " + getPkName(refKey.getBasePKFieldName()) + " = ?",
					new Object[] { toPkValue(refKey, refKey.getBasePKValue()) });
		}
	}

	/**
	 * 返回已生效的基础资料主键；基础资料没有引用状态表时全部视为已生效
	 */
	public static Set<Object> existsRefStatus(BasedataEntityType baseEntityType, Set<Object> ids) {
		BaseDataRefenceKey refKey = BaseDataRefenceKey.create(baseEntityType, null);
		DBRoute route = getRoute(refKey.getBaseDBRouteKey());
		// In these cases the input set itself is returned, meaning every id is treated as in
		// effect.
		if (ids.isEmpty() || StringUtils.isBlank(refKey.getBaseTableName())
				|| !DB.exitsTable(route, getTableName(refKey.getBaseTableName()))) {
			return ids;
		}
		List<Object> params = new ArrayList<>(ids.size());
		StringBuilder marks = new StringBuilder();
		for (Object id : ids) {
			params.add(toPkValue(refKey, id));
			// One placeholder per id, so three ids give "?,?,?".
			marks.append(marks.length() == 0 ? "?" : ",?");
		}
		String pk = getPkName(refKey.getBasePKFieldName());
		Set<String> saved = DB.query(route, "SELECT " + pk + " FROM " + getTableName(refKey.getBaseTableName()) + " WHERE "
				+ pk + " IN (" + marks + ")", params.toArray(), rs -> {
					Set<String> found = new HashSet<>();
					while (rs.next()) {
						found.add(rs.getString(1));
					}
					return found;
				});
		Set<Object> result = new HashSet<>(saved.size());
		for (Object id : ids) {
			// Keys are read back as strings, so each id is compared by its text; a Long 100
			// matches the column value "100".
			if (saved.contains(String.valueOf(id))) {
				result.add(id);
			}
		}
		return result;
	}

	private static Object toPkValue(BaseDataRefenceKey refKey, Object value) {
		return refKey.getBasePKFieldType() == 0 ? String.valueOf(value) : Long.valueOf(value.toString());
	}
}
