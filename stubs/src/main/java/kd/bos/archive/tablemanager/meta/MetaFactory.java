// Stand-in for the platform's MetaFactory: the table structure reader of a database; the embedded one's reads its information schema.
package kd.bos.archive.tablemanager.meta;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class MetaFactory {

	private MetaFactory() {
	}

	public static Imeta getMeta(DBRoute route) {
		return new Imeta() {
			@Override
			public List<Column> queryColumns(DBRoute r, String tableName) {
				return DB.query(r, "select COLUMN_NAME from INFORMATION_SCHEMA.COLUMNS where upper(TABLE_NAME) = ? order by ORDINAL_POSITION",
						new Object[] { tableName.toUpperCase() }, rs -> {
							List<Column> columns = new ArrayList<>();
							while (rs.next()) {
								columns.add(new Column(rs.getString(1)));
							}
							return columns;
						});
			}

			@Override
			public PkInfo queryPkInfo(DBRoute r, String tableName) {
				return DB.query(r, "select c.CONSTRAINT_NAME, k.COLUMN_NAME from INFORMATION_SCHEMA.TABLE_CONSTRAINTS c"
						+ " join INFORMATION_SCHEMA.KEY_COLUMN_USAGE k on k.CONSTRAINT_NAME = c.CONSTRAINT_NAME and k.TABLE_NAME = c.TABLE_NAME"
						+ " where c.CONSTRAINT_TYPE = ? and upper(c.TABLE_NAME) = ? order by k.ORDINAL_POSITION",
						new Object[] { "PRIMARY KEY", tableName.toUpperCase() }, rs -> {
							PkInfo pk = new PkInfo();
							while (rs.next()) {
								pk.setName(rs.getString(1));
								pk.getColumnNameList().add(new IndexColumnString(rs.getString(2)));
							}
							return pk;
						});
			}
		};
	}
}
