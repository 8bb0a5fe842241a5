// Stand-in for the platform's TableManager: copies the structure of a table (columns and primary key, no rows) to a new table.
package kd.bos.archive.tablemanager;

import java.sql.SQLException;

import kd.bos.archive.tablemanager.meta.IndexColumnString;
import kd.bos.archive.tablemanager.meta.MetaFactory;
import kd.bos.archive.tablemanager.meta.PkInfo;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;

public class TableManager {

	private static final TableManager INSTANCE = new TableManager();

	public static TableManager get() {
		return INSTANCE;
	}

	/**
	 * Creates newTableName with the columns and the primary key of tableName; appGroup names the
	 * group the copy is for.
	 */
	public void copyStructureTable(DBRoute route, String newTableName, String tableName, String appGroup) throws SQLException {
		try {
			DB.execute(route, "create table " + newTableName + " as select * from " + tableName + " with no data");
			PkInfo pk = MetaFactory.getMeta(route).queryPkInfo(route, tableName);
			if (!pk.getColumnNameList().isEmpty()) {
				StringBuilder columns = new StringBuilder();
				for (IndexColumnString column : pk.getColumnNameList()) {
					columns.append(columns.length() == 0 ? "" : ",").append(column.getColumn());
					// the copy's columns are all nullable, which a primary key's may not be
					DB.execute(route, "alter table " + newTableName + " alter column " + column.getColumn() + " set not null");
				}
				DB.execute(route, "alter table " + newTableName + " add constraint PK_" + newTableName + " primary key (" + columns + ")");
			}
		} catch (KDException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}
}
