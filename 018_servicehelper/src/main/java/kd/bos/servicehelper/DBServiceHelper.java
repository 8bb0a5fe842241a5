package kd.bos.servicehelper;

import kd.bos.db.DB;

/**
 * Id generation for callers that have no table of their own to name: ids come from the database
 * sequences behind DB.
 */
public class DBServiceHelper {

	public static String genStringId() {
		return DB.genStringId("");
	}

	public static String[] genStringIds(int count) {
		return DB.genStringIds("", count);
	}

	public static long genGlobalLongId() {
		return DB.genGlobalLongId();
	}

	public static long[] genLongIds(String tableName, int count) {
		return DB.genLongIds(tableName, count);
	}
}
