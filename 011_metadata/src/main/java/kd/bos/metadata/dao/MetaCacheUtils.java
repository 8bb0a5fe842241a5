/*
 * Builds cache key names scoped by account id and app group, and uses them to read, write and
 * remove form metadata, app metadata and form metadata versions in the shared distributed
 * sessionless cache. Form and app metadata sit two levels deep: a region name made from account,
 * app group and number, holding fields named from the metadata type and a key. The form version is
 * a single key whose value is the version string. Removal clears one field, a whole region, or,
 * for forms, the metadata region together with its version key.
 */
package kd.bos.metadata.dao;

import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;

public class MetaCacheUtils {

	/**
	 * Filled in the order account id, app group, number; for example account "a1", group "g" and
	 * number "bd_x" give "a1_meta_g_bd_x".
	 */
	private final static String STR_META_STR = "%s_meta_%s_%s";

	private final static String STR_APPMETA_STR = "%s_appmeta_%s_%s";

	private final static String STR_METAVERSION_STR = "%s_metaversion_%s_%s";

	// 元数据表单主类型
	static String CacheType_Meta = "meta";
	// 元数据应用类型
	static String CacheType_AppMeta = "appmeta";

	/**
	 * Field name inside a region, metaType first; for example key "zh_CN" with metaType 1 gives
	 * "_1_zh_CN".
	 */
	private static String getCacheKey(String key, int metaType) {
		return String.format("_%s_%s", metaType, key);
	}

	public static String getDistributeCache(String number, String key, int metaType) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		return cache.get(getCacheType(number), getCacheKey(key, metaType));
	}

	public static void putDistributeCache(String number, String key, int metaType, String val) {
		// A null value returns before the cache is touched, so any earlier entry for this field
		// stays as it was.
		if (val == null) {
			return;
		}
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		cache.put(getCacheType(number), getCacheKey(key, metaType), val);
	}

	public static String getAppmetaDistributeCache(String appNumber, String key, int metaType) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		return cache.get(getAppCacheType(appNumber), getCacheKey(key, metaType));
	}

	public static void putAppmetaDistributeCache(String appNumber, String key, int metaType, String val) {
		if (val == null) {
			return;
		}
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		cache.put(getAppCacheType(appNumber), getCacheKey(key, metaType), val);
	}

	public static void removeAppmetaDistributeCache(String appNumber, String key, int metaType) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		cache.remove(getAppCacheType(appNumber), getCacheKey(key, metaType));
	}
	
	/**
	 * Drops the app's whole region under the current group, so every metaType and key field goes
	 * at once.
	 */
	public static void removeAppmetaDistributeCache(String appNumber) {
    	DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    	String cacheKey = getAppCacheType(appNumber);
    	cache.remove(cacheKey);
    }
	
	/**
	 * Takes the group explicitly instead of the current one, so entries of another app group can
	 * be cleared.
	 */
	public static void removeAppmetaDistributeCache(String appGroup, String appNumber) {
    	DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    	String cacheKey = getAppCacheType(appGroup, appNumber);
    	cache.remove(cacheKey);
    }
	
	/**
	 * One region key per number; unlike the form variant, no version key is removed.
	 */
	public static void removeAppMetaDistributeCache(String... numbers) {
    	DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    	String[] cacheKeys = new String[numbers.length];
    	for (int i = 0; i < numbers.length; i++) {
    		cacheKeys[i] = getAppCacheType(numbers[i]);
		}
    	cache.remove(cacheKeys);
    }

	public static void setFormMetaVersion(String number, String version) {
		// 设置当前使用的版本.
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		// Unlike metadata, the version is stored directly under this key rather than as a field
		// within a region.
		String cacheKey = getVerCacheType(number);
		cache.put(cacheKey, version, 5000);
	}

	public static String getFormMetaVersion(String number) {
		// 获取当前使用的版本.
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		String cacheKey = getVerCacheType(number);
		return cache.get(cacheKey);
	}

	/**
	 * The current app group is looked up on each call, so reads and writes made under different
	 * groups never share entries.
	 */
	private static String getCacheType(String number) {
		String appGroup = AppGroupUtils.getCurrentAppGroup();
		return getCacheType(appGroup, number);
	}
	
	private static String getCacheType(String appGroup, String number) {
        String accountId = CacheKeyUtil.getAcctId();
        return String.format(STR_META_STR, accountId, appGroup, number);
    }

	private static String getAppCacheType(String appNumber) {
		String appGroup = AppGroupUtils.getCurrentAppGroup();
		return getAppCacheType(appGroup, appNumber);
	}
	
	private static String getAppCacheType(String appGroup, String appNumber) {
        String accountId = CacheKeyUtil.getAcctId();
        return String.format(STR_APPMETA_STR, accountId, appGroup, appNumber);
    }

    private static String getVerCacheType(String number) {
        return getVerCacheType(AppGroupUtils.getCurrentAppGroup(), number);
    }

    private static String getVerCacheType(String appGroup, String number) {
        return String.format(STR_METAVERSION_STR, CacheKeyUtil.getAcctId(), appGroup, number);
    }
    
    /**
     * The type parameter is used as the form number to build the region name.
     */
    public static void removeDistributeCache(String type, String key, int metaType) {
    	DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    	String cacheKey = getCacheType(type);
    	cache.remove(cacheKey, getCacheKey(key, metaType));
    }

    public static void removeDistributeCache(String... numbers) {
    	DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    	// Two keys per number: the metadata region at the even index and its version key at the
    	// odd one, so ("a", "b") gives four keys.
    	String[] cacheKeys = new String[2 * numbers.length];
    	for (int i = 0; i < numbers.length; i++) {
    		cacheKeys[2 * i] = getCacheType(numbers[i]);
    		cacheKeys[2 * i + 1] = getVerCacheType(numbers[i]);
		}
    	cache.remove(cacheKeys);
    }
    
    /**
     * Same as removeDistributeCache for one field, but the region is built from the given group
     * instead of the current one.
     */
    public static void removeGroupDistributeCache(String appGroup, String type, String key, int metaType) {
    	DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    	String cacheKey = getCacheType(appGroup, type);
    	cache.remove(cacheKey, getCacheKey(key, metaType));
    }
    
    public static void removeGroupDistributeCache(String appGroup, List<String> numbers) {
    	DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    	// Sized for two keys per number, as in removeDistributeCache; an empty list leaves an
    	// empty array that is still passed to remove.
    	String[] cacheKeys = new String[2 * numbers.size()];
    	for (int i = 0; i < numbers.size(); i++) {
    		// The metadata region and the version key below both use the given appGroup.
    		cacheKeys[2 * i] = getCacheType(appGroup, numbers.get(i));
    		cacheKeys[2 * i + 1] = getVerCacheType(appGroup, numbers.get(i));
		}
    	cache.remove(cacheKeys);
    }
}
