// Stand-in for the platform's CacheLoginData: the login data kept per tenant in the shared cache, read back as a hash by its type.
package kd.bos.login;

import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

public class CacheLoginData {

	private static final String REGION = "login";

	private CacheLoginData() {
	}

	/**
	 * The cache type under which a tenant's chat enterprise id and key are kept.
	 */
	public static String getType4YzjEKey(String tenantId) {
		return "yzjekey_" + tenantId;
	}

	public static Map<String, String> getCache(String type) {
		return getCache().getAll(type);
	}

	private static DistributeSessionlessCache getCache() {
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION);
	}
}
