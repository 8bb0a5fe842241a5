// Stand-in for the platform's CacheData: short-lived shared values by type and key, kept in the shared cache.
package kd.bos.cache;

public class CacheData {

	private static final String REGION = "cachedata";

	private CacheData() {
	}

	public static String getAttribute(String type, String key) {
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION).get(type, key);
	}

	/** Keeps the value for the given milliseconds. */
	public static void setAttribute(String type, String key, String value, long timeoutMillis) {
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION).put(type, key, value,
				(int) Math.max(1, timeoutMillis / 1000));
	}
}
