// Stand-in for the platform's Imeta: reads the structure of the tables of a database.
package kd.bos.archive.tablemanager.meta;

import java.util.List;

import kd.bos.db.DBRoute;

public interface Imeta {

	List<Column> queryColumns(DBRoute route, String tableName);

	PkInfo queryPkInfo(DBRoute route, String tableName);
}
