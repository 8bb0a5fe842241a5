/*
 * Caches app info and app menu lists in one static concurrent map shared by all threads, filling
 * an entry from the entity metadata provider on first request. Each key joins the current account
 * id, the current app group and the app number, then lower-cases them. Entries stay until
 * removeAppmetaLocalCache is called for their number.
 */
package kd.bos.entity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;

/**
 * 应用运行期元数据缓存：应用信息、应用菜单按账套和应用分组缓存在本地，未命中时由元数据提供者加载
 */
public class AppMetadataCache {

	private static final String MENUS = ".menus";
	private static final Map<String, Object> LOCAL_CACHE = new ConcurrentHashMap<>();

	private AppMetadataCache() {
	}

	public static IEntityMetaDataProvider getProvider() {
		return EntityMetadataCache.getProvider();
	}

	/**
	 * 按应用编码取应用信息，应用不存在时返回null
	 */
	public static AppInfo getAppInfo(String number) {
		String key = makeCacheKey(number);
		AppInfo appInfo = (AppInfo) LOCAL_CACHE.get(key);
		// A missing app is not cached, so each call for an unknown number asks the provider again.
		if (appInfo == null) {
			appInfo = getProvider().getAppInfo(number);
			if (appInfo != null) {
				LOCAL_CACHE.put(key, appInfo);
			}
		}
		return appInfo;
	}

	@SuppressWarnings("unchecked")
	public static List<AppMenuInfo> getAppMenusInfoByAppId(String number) {
		// The menu list has its own key, the app number plus ".menus", so it never overwrites the
		// AppInfo entry for the same number.
		String key = makeCacheKey(number + MENUS);
		List<AppMenuInfo> menus = (List<AppMenuInfo>) LOCAL_CACHE.get(key);
		if (menus == null) {
			menus = getProvider().getAppMenusInfoByAppId(number);
			LOCAL_CACHE.put(key, menus);
		}
		return menus;
	}

	/**
	 * Not cached; each call goes to the provider.
	 */
	public static String getAppNumberById(String appId) {
		return getProvider().getAppNumberById(appId);
	}

	/**
	 * 清除应用的本地缓存（应用信息及菜单）
	 */
	public static void removeAppmetaLocalCache(String... numbers) {
		// Keys are built from the account and app group current at call time, so this clears
		// entries for those only; other accounts keep theirs.
		for (String number : numbers) {
			LOCAL_CACHE.remove(makeCacheKey(number));
			LOCAL_CACHE.remove(makeCacheKey(number + MENUS));
		}
	}

	private static String makeCacheKey(String number) {
		// Example: account "a1", group "g", number "FI" gives "a1.g.fi"; lower-casing makes "FI"
		// and "fi" share one entry.
		return String.format("%s.%s.%s", CacheKeyUtil.getAcctId(), AppGroupUtils.getCurrentAppGroup(), number)
				.toLowerCase();
	}
}
