// Stand-in for the platform's DBDateUtil: the current time of the database.
package kd.bos.utils;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class DBDateUtil {

	private DBDateUtil() {
	}

	/** The database's current time, in milliseconds since the epoch. */
	public static long getTimeMillis() {
		return DB.query(DBRoute.base, "select CURRENT_TIMESTAMP", rs -> {
			rs.next();
			return rs.getTimestamp(1).getTime();
		});
	}
}
