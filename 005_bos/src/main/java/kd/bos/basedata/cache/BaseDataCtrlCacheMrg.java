/*
 * Wraps one distributed cache region, BD_CTRL, for base-data control data, split by type strings
 * that end in the current tenant ID. Callers get a type from a getType4 method, then read, write
 * or remove string values by key. The DATA_LOADED marker written by loaded records that a key was
 * looked up but had no data; isLoaded and isData tell the marker from real data. A per-tenant
 * local memory cache is also offered.
 */
package kd.bos.basedata.cache;

import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.exception.KDBizException;

/**
 * 基础数据管控缓存管理
 */
public class BaseDataCtrlCacheMrg {
	
	private BaseDataCtrlCacheMrg() {
		
	}
	
	private static final String BD_CTRL_REGION = "BD_CTRL";
	
	/**
	 * One instance is shared by all tenants. Tenants are kept apart only by the suffix in each
	 * type string.
	 */
	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(BD_CTRL_REGION);

	private static final String BD_CTRL = "BD_CTRL_";
	
	public static final String DATA_BD_CTRL_STRGY = "BD_CTRL_STRGY";
	public static final String DATA_BD_VERIFY_ORG_PROPERTY = "BD_CTRL_VERIFY_ORG_PROPERTY";
	public static final String DATA_BD_CTRL_PLUGIN = "BD_CTRL_PLUGIN";
	public static final String DATA_BD_FILTER = "BD_CTRL_FILTER";
	public static final String DATA_BD_USE_RANGE = "BD_CTRL_USE_RANGE";
	
	public static final String DATA_LOADED = "DATA_LOADED"; // 数据已加载标志（无数据时的缓存存在性标志）

	/**
	 * 得到当前的租户ID
	 * @return
	 */
	private static String getAcctId() {
		
		// Every type builder calls this, so with no current tenant each getType4 method throws
		// KDBizException rather than building a type with no tenant.
		String acctId = CacheKeyUtil.getAcctId();
		if (acctId == null || acctId.length() == 0) {
			throw new KDBizException(ResManager.loadKDString("当前租户为空.", "BaseDataCtrlCacheMrg_0", "bos-business-dao",
					new Object[] {}));
		}
		
		return acctId;
	}
	 
	public static LocalMemoryCache getLocalCtrlCache() {
		// Timeout 1200 and maximum memory size 10000 are passed through unchanged. The cache is
		// identified by tenant ID and this region name.
		CacheConfigInfo info = new CacheConfigInfo();
	 	info.setTimeout(1200);
	 	info.setMaxMemSize(10000);
	 	return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(getAcctId(), BD_CTRL_REGION, info);
	}
	
	public static String getType4CtrlStrgy() {
		// A type string joins the data name, an underscore and the tenant ID; tenant "1001" gives
		// "BD_CTRL_STRGY_1001".
		return BaseDataCtrlCacheMrg.DATA_BD_CTRL_STRGY + '_' + getAcctId();
	}
	
	/**
	 * 清除当前租户的管控策略缓存
	 */
	public static void clearAllCache() {
		// Only the control-strategy type is removed. The tenant's other four types are kept.
		cache.removeType(getType4CtrlStrgy()); 
	}
	
	/**
	 * 清除指定的类型的缓存
	 * @param type
	 */
	public static void clearCache(String type) {
		cache.removeType(type);
	}
	
	public static void clearCache(String type, String key) {
		cache.remove(type, key);
		
	}
	
	public static void clearCache(String type, String[] keys) {
		cache.remove(type, keys);
	}
	
	public static void clearCacheWithPrefix(String type, String keyPrefix) {
		List<String> keyList = cache.getKeysWithPrefix(type, keyPrefix);
		// No remove call is made when no key carries the prefix.
		if (keyList.size() > 0) {
			cache.remove(type, keyList.toArray(new String[0]));
		}
	}
		
	
	private static void cacheRemove(String type, String key) {
		cache.remove(type, key);
	}
	
	/**
	 * 获取指定的类型和指定的键的缓存
	 * @param type
	 * @param key
	 * @return
	 */
	public static String getCache(String type, String key) {
		return cache.get(type, key);
	}
	
	/**
	 * 送入指定的类型和指定的键的需要缓存的字符串
	 * @param type
	 * @param key
	 * @param value
	 */
	public static void putCache(String type, String key, String value) {
		cache.put(type, key, value);
	}
	
	/**
	 * 送入指定类型的多个需要缓存的字符串
	 * @param type
	 * @param values
	 */
	public static void putCache(String type, Map<String, String> values) {
		cache.put(type, values);
	}
	
	/**
	 * 获取指定类型的多个缓存
	 * @param type
	 * @return
	 */
	public static Map<String, String> getCache(String type) {
		return cache.getAll(type);
	}
	
	/**
	 * 已加载到缓存标志
	 * @param type
	 * @param key
	 */
	public static void loaded(String type, String key) {
		cache.put(type, key, DATA_LOADED);
	}
	
	/**
	 * 有缓存数据
	 * @param value
	 * @return
	 */
	public static boolean isData(String value) {
		// Null, empty and the marker all count as no data.
		if (value == null || value.length() == 0) {
			return false;
		}
		return !value.equals(DATA_LOADED);
	}
	
	/**
	 * 是否有缓存标志
	 * @param value
	 * @return 返回true, 说明缓存中有标志，即使没有数据
	 */
	public static boolean isLoaded(String value) {
		// True for the marker and for real data alike. Only null or empty means the key was never
		// loaded.
		return value != null && value.length() != 0;
	}
	
	public static String getType4VerifyOrgProperty() {
		return BaseDataCtrlCacheMrg.DATA_BD_VERIFY_ORG_PROPERTY + '_' + getAcctId();
	}
	
	public static String getType4BaseDataCtrlPlugin() {
		return BaseDataCtrlCacheMrg.DATA_BD_CTRL_PLUGIN + '_' + getAcctId();
	}
	
	public static String getType4BaseDataFilter() {
		return BaseDataCtrlCacheMrg.DATA_BD_FILTER + '_' + getAcctId();
	}
	
	public static String getType4BaseDataUseRange() {
		return BaseDataCtrlCacheMrg.DATA_BD_USE_RANGE + '_' + getAcctId();
	}

}
