package kd.bos.servicehelper.user;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

/**
 * The settings of a user (column layouts, guide pages, chosen fields, ...), one text a key, kept in the
 * table T_BAS_USERSETTING.
 */
public class UserConfigServiceHelper {

	private UserConfigServiceHelper() {
	}

	/** The setting of the user under the key, or null when none is kept. */
	public static String getSetting(long userId, String key) {
		return DB.query(DBRoute.base, "select FSETTING from T_BAS_USERSETTING where FUSERID = ? and FKEY = ?",
				new Object[] { userId, key }, rs -> rs.next() ? rs.getString(1) : null);
	}

	/** Keeps the setting under the key, in place of the one kept before. */
	public static void setSetting(long userId, String key, String setting) {
		try (TXHandle h = TX.required()) {
			clearSetting(userId, key);
			DB.execute(DBRoute.base, "insert into T_BAS_USERSETTING (FUSERID, FKEY, FSETTING) values (?, ?, ?)",
					new Object[] { userId, key, setting });
		}
	}

	public static void clearSetting(long userId, String key) {
		DB.execute(DBRoute.base, "delete from T_BAS_USERSETTING where FUSERID = ? and FKEY = ?",
				new Object[] { userId, key });
	}
}
