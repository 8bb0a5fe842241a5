package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Which cloud each app belongs to (cloud number in lower case, by app number), read from the metadata
 * tables on first use and kept.
 */
public class CloudAppMappingDictionary {

	private static volatile Map<String, String> cloudByApp;

	private CloudAppMappingDictionary() {
	}

	/** The cloud number of the app; null when the app is unknown. */
	public static String getCloudIdBy(String appNumber) {
		if (cloudByApp == null) {
			cloudByApp = DB.query(DBRoute.meta, "select b.fnumber, a.fnumber from t_meta_bizcloud a "
					+ "inner join t_meta_bizapp b on a.fid = b.fbizcloudid", rs -> {
						Map<String, String> map = new ConcurrentHashMap<>();
						while (rs.next()) {
							if (rs.getString(1) != null && rs.getString(2) != null) {
								map.put(rs.getString(1), rs.getString(2).toLowerCase());
							}
						}
						return map;
					});
		}
		return appNumber == null ? null : cloudByApp.get(appNumber);
	}
}
