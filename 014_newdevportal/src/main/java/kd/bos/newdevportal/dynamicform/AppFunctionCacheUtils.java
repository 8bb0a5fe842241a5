package kd.bos.newdevportal.dynamicform;

import kd.bos.metadata.dao.MetadataDao;

/**
 * The function groups of the apps that the page lists show are read from the cached app metadata.
 */
public class AppFunctionCacheUtils {

	/**
	 * Drops the cached app metadata of every app, so the function groups are read afresh.
	 */
	public static void removeCache() {
		MetadataDao.cleanAllAppMetadataCache();
	}
}
