// Stand-in for the platform's SingleORM: runs a plain SQL query and hands back its rows as data objects whose properties are the result columns.
package kd.bos.orm.query.dataentity;

import java.sql.ResultSetMetaData;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SingleORM {

	private SingleORM() {
	}

	/**
	 * The rows of the query; each column becomes a property named by its label, read by name or position.
	 * The route key names the database; the embedded database serves all of them.
	 */
	public static DynamicObjectCollection query(String dbRouteKey, String sql, SqlParameter[] params) {
		DBRoute route = dbRouteKey == null ? DBRoute.base : DBRoute.of(dbRouteKey);
		return DB.query(route, sql, params, rs -> {
			ResultSetMetaData meta = rs.getMetaData();
			DynamicObjectType type = new DynamicObjectType("SingleORM");
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				Class<?> columnClass;
				try {
					columnClass = Class.forName(meta.getColumnClassName(i));
				} catch (ClassNotFoundException e) {
					columnClass = Object.class;
				}
				type.registerProperty(meta.getColumnLabel(i), columnClass, null, false);
			}
			DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
			while (rs.next()) {
				DynamicObject row = new DynamicObject(type);
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.set(i - 1, rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		});
	}
}
