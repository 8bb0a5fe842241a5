package kd.bos.entity;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * The versions the database was upgraded to, as the deploy records them in T_BAS_APPVERSION: the
 * database version of the latest upgrade, and the iteration of each app.
 */
public class DBVersion {

	private static final String TABLE = "T_BAS_APPVERSION";

	private DBVersion() {
	}

	/** The database version of the latest upgrade; "" before any. */
	public static String getVer() {
		if (!DB.exitsTable(DBRoute.meta, TABLE)) {
			return "";
		}
		String ver = DB.query(DBRoute.meta, "select FDBVERSION from T_BAS_APPVERSION order by FUPGRADETIME desc",
				rs -> rs.next() ? rs.getString(1) : null);
		return ver == null ? "" : ver;
	}

	/** The iteration the app was last upgraded to; "" when it never was. */
	public static String getAppIteration(String appId) {
		if (!DB.exitsTable(DBRoute.meta, TABLE)) {
			return "";
		}
		String iteration = DB.query(DBRoute.meta,
				"select FITERATION from T_BAS_APPVERSION where FAPPID = ? order by FUPGRADETIME desc",
				new Object[] { appId }, rs -> rs.next() ? rs.getString(1) : null);
		return iteration == null ? "" : iteration;
	}
}
