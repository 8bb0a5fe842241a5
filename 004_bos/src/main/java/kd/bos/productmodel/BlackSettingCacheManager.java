/*
 * Builds and caches the product-model blacklist of clouds, apps, forms and menus for the current
 * license mode. loadBlackListSetting merges JSON resource files, one per platform and business
 * cloud number, into one ProductBlackList. getDataFromCahe keeps that list in the distributed
 * cache under a key scoped only by product model. getCacheData turns it into a per-account map
 * from cloud id to JSON cloud info. The getOrCreateLocal methods derive app and form maps from
 * that map, partly through metadata-table queries, and hold them per account in a node-local
 * memory cache. The clear methods drop the distributed entries, app metadata caches and the whole
 * local cache so that the next read rebuilds everything.
 */
package kd.bos.productmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.service.ServiceFactory;
import kd.bos.threads.ThreadPools;

public class BlackSettingCacheManager {
	
	/**
	 * Field names read from the per-cloud and per-app JSON objects that getCacheData returns;
	 * forbidall marks a whole cloud or app as blocked, blackapp holds the per-app entries of a
	 * cloud.
	 */
	private final static String KEY_FUNUMNBER = "fnumber";
	private final static String KEY_FORBIDALL = "forbidall";
	private final static String KEY_BLACKAPP = "blackapp";
	private final static String KEY_FBIZAPPID = "fbizappid";
	
	/**
	 * License product modes, each with a number string and the integer value the license service
	 * reports.
	 */
	public enum ProductModelType {
		
		Standard("std", 1),
		
		Enterprise("enterprise", 2),
		
		Exclusive("enjot", 3);
		
		String name;
		
		int type;
		
		ProductModelType(String name, int type) {
			this.name = name;
			this.type = type;
		}
		
		public String getNumber() {
			return name;
		}
		
		public int getValue() {
			return type;
		}
		
		public static ProductModelType get(int type) {
			// Linear search over the constants; any unmatched value falls back to Standard, so
			// get(3) gives Exclusive while get(0) or get(7) gives Standard.
			for (ProductModelType modelType : ProductModelType.values()) {
				if (modelType.type == type) {
					return modelType;
				}
			}
			return Standard;
		}
	}
	
	/**
	 * Prefixes for the two distributed-cache entries: the merged blacklist and the per-account
	 * cloud map derived from it.
	 */
	static String KEY_ORIGINDATA = "product.blackfile";
	
	static String KEY_CACHEDATA = "product.blacklistdata";
	
	/**
	 * Platform cloud numbers; their resource files are merged before the business-cloud files in
	 * EXT_CLOUD_NUMBERS.
	 */
	private final static String BOS_CLOUD_NUMBERS[] ={"dev", "demo", "eip","wfs"};
	
	private final static String EXT_CLOUD_NUMBERS[] = {"esc","icc","fi","ec","taxc","imc","epm","tmc","odc","hr","swc","hrmp","pmgt","scmc","pur",
			"drp","occ","mmc","qmc","pccs","mpscmm","bamp","data","sit","ai","sys","bsc","rpac"};
	
	private static Log log = LogFactory.getLog(BlackSettingCacheManager.class);
	
	// 分布式缓存
	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
	
	/**
	 * Timeouts in seconds, overridable by system properties; defaults are 1800 for the local cache
	 * and 7200 for the distributed entries.
	 */
	private static int localTimeoutSeconds = Integer.getInteger("sys.modeltype.localtimeout", 30 * 60);
	
	private static int redisTimeoutSeconds = Integer.getInteger("sys.modeltype.redistimeout", 2 * 60 * 60);
	
	/**
	 * 获取本地缓存
	 */
	private static LocalMemoryCache getLocalCache() {
		// Each call builds a fresh config but asks for the same region and name, so every caller
		// shares one local cache, which clearCacheData empties.
		CacheConfigInfo info = new CacheConfigInfo();
		info.setTimeout(localTimeoutSeconds);
		info.setMaxMemSize(300);
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(
				"sys_modeltype", "blacklistdata", info);
	}
	
	/**
	 * 获取产品模式
	 */
	protected static int getProductModel() {
		// Product model comes from the license service on every call, so each cache key below
		// follows the current mode.
		ILicenseService service = ServiceFactory.getService(ILicenseService.class);
		return service.getModeType();
	}
	
	
	private static String getCacheDataKey() {
		// With mode 2 this gives "product.blacklistdata.2"; getCacheData adds the account id as a
		// second key part.
		return  KEY_CACHEDATA +"."+ getProductModel();
	}
	
	private static String getOriginDataKey() {
		// With mode 2 this gives "product.blackfile.key2"; unlike the derived entry, it is shared
		// by all accounts.
		return KEY_ORIGINDATA+".key"+ getProductModel();
	}
	
	/**
	 * 获取黑名单数据
	 */
	protected static ProductBlackList getDataFromCahe() {
		
		// A missing or blank entry triggers a full reload from the resource files, which is then
		// written back for redisTimeoutSeconds.
		String str = cache.get(getOriginDataKey());
		ProductBlackList data = null;
		if (StringUtils.isBlank(str)) {
			// 加载数据
			data = loadBlackListSetting();
			// 初始化数据到缓存
			cache.put(getOriginDataKey(), SerializationUtils.toJsonString(data), redisTimeoutSeconds);
			
		} else {
			data = SerializationUtils.fromJsonString(str, ProductBlackList.class);
		}
		
		return data;
	}
	
	/**
	 * 清除所有账套的缓存数据
	 */
	protected static void clearAllCacheData() {
		//获取所有账套，清理处理缓存
		ThreadPools.executeOnce("productcacheclear", new Runnable() {
			@Override
			public void run() {
				//获取所有账套
				List<Account> accounts = AccountUtils.getAllAccountsOfCurrentEnv();
				for (Account account : accounts) {
					RequestContextCreator.createBatch(account.getTenantId(),account.getAccountId(),"0");
					clearCacheData();
				}
			}
		});
	}
	
	/**
	 * 清除缓存数据
	 */
	protected static void clearCacheData(boolean force) {
		// 清空分布式缓存
		cache.remove(getOriginDataKey());
		// Only the distributed entries are removed here; the local cache is emptied at the end, so
		// an exception from these removals would skip that step.
		cache.remove(getCacheDataKey());
		MetadataDao.cleanAllPortalAppCache();
		try {
			// 清理應用元數據緩存
			String sql = "select fid,fnumber,fbizcloudid from t_meta_bizapp";
			
			// Collects every app number from t_meta_bizapp so that the distributed metadata cache
			// of every app is dropped, not just blacklisted ones.
			List<String> ids = DB.query(DBRoute.meta, sql, resultSet -> {
				List<String> list = new ArrayList<>(16);
				while (resultSet.next()) {
					String appId = resultSet.getString("fnumber");
					list.add(appId);
				}
				return list;
			});
			MetaCacheUtils.removeDistributeCache(ids.toArray(new String[ids.size()]));
		} catch (Exception e) {
			// A failing query or cache removal is only logged, so the local cache below is still
			// cleared.
			log.error("产品模式释放应用缓存失败:" + e.getMessage());
		}
		// 清理本地缓存
		getLocalCache().clear();
	}
	
	/**
	 * 清除缓存数据
	 */
	protected static void clearCacheData() {
		clearCacheData(true);
	}
	
	/**
	 * 获取云缓存数据
	 */
	private static Map<String, String> getCacheData() {
		
		Map<String, String> data = null;
		// The derived map is cached per account: region key is the mode-scoped data key, field is
		// the current account id; a RequestContext is required.
		RequestContext requestContext = RequestContext.get();
		String str = cache.get(getCacheDataKey(), requestContext.getAccountId());
		if (StringUtils.isBlank(str)) {
			// 加载数据
			ProductBlackList file = getDataFromCahe();
			// 解析数据
			data = file.buildCacheData();
			// 写入数据
			cache.put(getCacheDataKey(), requestContext.getAccountId(), SerializationUtils.toJsonString(data),
					redisTimeoutSeconds);
			
		} else {
			// Result maps a cloud id to a JSON string holding forbidall, blackapp and num; readers
			// parse each value again on every use.
			data = (Map<String, String>) SerializationUtils.fromJsonString(str, Map.class);
		}
		
		return data;
	}
	
	/**
	 * 获取所有黑名单中全部应用信息
	 */
	protected static Map<String, String> getAllAppInfoBlackList() {
		//获取本地缓存中应用信息
		//appid,appnumber
		return getOrCreateLocalBlackAppInfo();
	}
	
	/**
	 * 根据云id获取对应的黑名单应用列表
	 * 
	 * @param cloudId
	 */
	protected static Map<String, String> getAppBlackListByCloudId(String cloudId) {
		//获取本地缓存中，所有云对应的应用
		//{云id,{appid,appnumber}}
		Map<String, Map<String, String>> localData = getOrCreateLocalCloudAppMapping();
		// An unknown cloud id gets a new empty map, so callers never receive null.
		Map<String, String> result = localData.get(cloudId);
		return result == null ? new HashMap<>(16) : result;
	}
	
	/**
	 * 根据应用id获取对应的黑名单菜单列表
	 * 
	 * @param appId
	 */
	protected static List<String> getBlackMenuByAppId(String appId) {
		
		List<String> blackMenus = new ArrayList<>();
		
		// App metadata is loaded first because the cloud match below uses its biz cloud id and a
		// forbidden app or cloud contributes all of its menu ids.
		AppMetadata appMetadata = AppReader.loadMeta(appId, true);
		
		if (appMetadata.getBizCloudID() == null) {
			return new ArrayList<>();
		}
		
		Map<String, String> data = getCacheData();
		
		if (data == null) {
			return new ArrayList<>();
		}
		
		// Only the entry whose key equals the app's cloud id, ignoring case, can add menus; other
		// clouds are parsed and skipped.
		for (Entry<String, String> row : data.entrySet()) {
			
			Map<String, Object> cloudInfo = SerializationUtils.fromJsonString(row.getValue(), Map.class);
			
			if (StringUtils.equalsIgnoreCase(row.getKey(), appMetadata.getBizCloudID())) {
				
				// A fully forbidden cloud adds every menu of the app and ends the search.
				if (Boolean.parseBoolean(String.valueOf(cloudInfo.get(KEY_FORBIDALL)))) {
					for (AppMenuElement menuElement : appMetadata.getAppMenus()) {
						blackMenus.add(menuElement.getId());
					}
					break;
				}
				
				Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) cloudInfo.get(KEY_BLACKAPP);
				// 没有应用
				if (map == null || map.isEmpty()) {
					continue;
				}
				
				// Example: blackapp {"a1": {forbidall: false, menu: {"m1": …, "m2": …}}} and appId
				// "a1" yields [m1, m2]; forbidall true instead yields all menu ids of a1's
				// metadata.
				for (Entry<String, Map<String, Object>> approw : map.entrySet()) {
					if (!StringUtils.equals(appId, approw.getKey())) {
						continue;
					}
					// 全部禁止用则将所有应用菜单都写入禁用菜单里面
					if (Boolean.parseBoolean(String.valueOf(approw.getValue().get(KEY_FORBIDALL)))) {
						for (AppMenuElement menuElement : appMetadata.getAppMenus()) {
							blackMenus.add(menuElement.getId());
						}
						break;
					}
					Map<String, String> m = (Map<String, String>) approw.getValue().get("menu");
					if (m == null) {
						break;
					}
					blackMenus.addAll(m.keySet());
					
				}
			}
			
		}
		
		return blackMenus;
	}
	
	/**
	 * 加载产品模式黑名单文件
	 */
	protected static ProductBlackList loadBlackListSetting() {
		// The getters return the new object's own lists and maps, which the loops fill in place
		// before they are set back below.
		ProductBlackList setting = new ProductBlackList();
		//平台
		ProductBlackList bos_setting = null;
		//其他业务云等。
		ProductBlackList biz_setting = null;
		
		List<String> cloudBlackList = setting.getCloudBlackList();
		List<String> appBlackList = setting.getAppBlackList();
		List<String> formBlackList = setting.getFormBlackList();
		
		Map<String, List<String>> appMenu = setting.getAllAppMenuBlackList();
		
		Map<String, List<String>> appFunction = setting.getAllAppFuncPackBlackList();
		
		for (String bos_CloudNum : BOS_CLOUD_NUMBERS) {
			// File name depends on product model and cloud number; a blank or missing file is
			// skipped, so any subset of clouds may have a file.
			String bos_fileName = ProductFileUtil.getBlackListFileName(getProductModel(), bos_CloudNum);
			
			String bos_content = ProductFileUtil.loadFileContent("/resources", bos_fileName);
			
			if (StringUtils.isBlank(bos_content)) {
				continue;
			}
			
			bos_setting = SerializationUtils.fromJsonString(bos_content, ProductBlackList.class);
			
			// 在黑名单中的云
			cloudBlackList.addAll(bos_setting.getCloudBlackList());
			// 在黑名单中的应用
			appBlackList.addAll(bos_setting.getAppBlackList());
			// 在黑名单中的表单
			formBlackList.addAll(bos_setting.getFormBlackList());
			// 在黑名单中的菜单
			Map<String, List<String>> bosAppMenus = bos_setting.getAllAppMenuBlackList();
			
			// Menu and function-pack maps are merged by app key instead of replaced, so several
			// files can blacklist parts of the same app.
			mergeMap(appMenu, bosAppMenus);
			
			// 在黑名单中的功能包
			Map<String, List<String>> bosAppFunctions = bos_setting.getAllAppFuncPackBlackList();
			
			mergeMap(appFunction, bosAppFunctions);
		}
		
		// Same merge as the platform loop; the order only decides the order of list entries.
		for (String biz_cloudNum : EXT_CLOUD_NUMBERS) {
			String biz_fileName = ProductFileUtil.getBlackListFileName(getProductModel(), biz_cloudNum);
			
			String biz_content = ProductFileUtil.loadFileContent("/resources", biz_fileName);
			
			if (StringUtils.isBlank(biz_content)) {
				continue;
			}
			
			biz_setting = SerializationUtils.fromJsonString(biz_content, ProductBlackList.class);
			
			// 在黑名单中的云
			cloudBlackList.addAll(biz_setting.getCloudBlackList());
			// 在黑名单中的应用
			appBlackList.addAll(biz_setting.getAppBlackList());
			// 在黑名单中的表单
			formBlackList.addAll(biz_setting.getFormBlackList());
			// 在黑名单中的菜单
			Map<String, List<String>> bizAppMenus = biz_setting.getAllAppMenuBlackList();
			
			mergeMap(appMenu, bizAppMenus);
			
			// 在黑名单中的功能包
			Map<String, List<String>> bizAppFunctions = biz_setting.getAllAppFuncPackBlackList();
			
			mergeMap(appFunction, bizAppFunctions);
			
		}
		
		setting.setCloudBlackList(cloudBlackList);
		
		setting.setAppBlackList(appBlackList);
		
		setting.setFormBlackList(formBlackList);
		
		setting.setAllAppMenuBlackList(appMenu);
		
		setting.setAllAppFuncPackBlackList(appFunction);
		
		return setting;
		
	}
	
	private static void mergeMap(Map<String, List<String>> origin, Map<String, List<String>> target) {
		// Null target is ignored; a null list value inside target would make addAll throw
		// NullPointerException.
		if (target == null) {
			return;
		}
		// Example: origin {a:[m1]} and target {a:[m2], b:[m3]} become {a:[m1, m2], b:[m3]}.
		for (Entry<String, List<String>> entry : target.entrySet()) {
			List<String> list = entry.getValue();
			String key = entry.getKey();
			List<String> menuList = origin.get(key);
			
			if (menuList == null) {
				menuList = new ArrayList<>(10);
			}
			
			menuList.addAll(list);
			
			origin.put(key, menuList);
		}
	}
	
	/**
	 * 更新缓存数据
	 * 
	 * @param data
	 */
	protected static void updateCache(ProductBlackList data) {
		
		// 清理全部缓存数据
		clearCacheData();
		// 更新黑名单文件缓存
		cache.put(getOriginDataKey(), SerializationUtils.toJsonString(data), redisTimeoutSeconds);
	}
	
	/**
	 * 获取全部的黑名单表单信息
	 * Key:表单id，value:表单编号
	 */
	private static Map<String, String> getAllBlackFormInfoFromData() {
		// Builds form id to form number from three sources: explicit blackform entries, all forms
		// of fully forbidden apps, and all forms of apps in fully forbidden clouds.
		Map<String, String> blackForm = new HashMap<>();
		
		List<String> blackClouds = new ArrayList<>();
		
		List<String> blackApps = new ArrayList<>();
		
		Map<String, String> data = getCacheData();
		
		if (data == null) {
			return new HashMap<>();
		}
		
		for (Entry<String, String> row : data.entrySet()) {
			
			Map<String, Object> cloudInfo = SerializationUtils.fromJsonString(row.getValue(), Map.class);
			
			// A forbidden cloud only records its id here; its apps are found by the t_meta_bizapp
			// query after the loop.
			if (Boolean.parseBoolean(String.valueOf(cloudInfo.get(KEY_FORBIDALL)))) {
				blackClouds.add(row.getKey());
				continue;
			}
			
			Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) cloudInfo.get(KEY_BLACKAPP);
			// 没有应用
			if (map == null || map.isEmpty()) {
				continue;
			}
			
			for (Entry<String, Map<String, Object>> approw : map.entrySet()) {
				
				// 整个应用被禁用则记录应用id，之后查询其下全部表单
				if (Boolean.parseBoolean(String.valueOf(approw.getValue().get(KEY_FORBIDALL)))) {
					blackApps.add(approw.getKey());
					continue;
				}
				
				Map<String, Object> m = (Map<String, Object>) approw.getValue().get("blackform");
				if (m == null) {
					continue;
				}
				for (Object formrow : m.entrySet()) {
					Entry entry = (Entry) formrow;
					// The form number comes from the num field of each blackform entry; a missing
					// num becomes the string "null".
					blackForm.put(entry.getKey().toString(),
							String.valueOf(((Map<String, Object>) entry.getValue()).get("num")));
				}
				
			}
			
		}
		//查询云下所有的应用
		if (!blackClouds.isEmpty()) {
			SqlBuilder sb = new SqlBuilder();
			sb.append("select fid from t_meta_bizapp where ");
			sb.appendIn("fbizcloudid", blackClouds.toArray());
			// Apps found under forbidden clouds join blackApps, so this query must run before the
			// form query.
			DB.query(DBRoute.meta, sb, resultSet -> {
				while (resultSet.next()) {
					blackApps.add(resultSet.getString("fid"));
				}
				return Boolean.TRUE;
			});
		}
		//查询应用下所以的表单	
		if (!blackApps.isEmpty()) {
			SqlBuilder sb = new SqlBuilder();
			sb.append("select fid,fnumber from t_meta_formdesign where ");
			sb.appendIn("fbizappid", blackApps.toArray());
			// Database rows overwrite explicit entries with the same form id.
			DB.query(DBRoute.meta, sb, resultSet -> {
				while (resultSet.next()) {
					blackForm.put(resultSet.getString("fid"), resultSet.getString("fnumber"));
				}
				return Boolean.TRUE;
			});
		}
		
		return blackForm;
	}
	
	/**
	 * 获取禁用的云列表
	 */
	protected static Map<String, String> getAllBlackCloudList() {
		// Only clouds with forbidall true are returned, mapped to their num field.
		Map<String, String> data = getCacheData();
		
		if (data == null) {
			return new HashMap<>();
		}
		Map<String, String> blackList = new HashMap<>();
		for (Entry<String, String> row : data.entrySet()) {
			Map<String, Object> cloudInfo = SerializationUtils.fromJsonString(row.getValue(), Map.class);
			if (Boolean.parseBoolean(String.valueOf(cloudInfo.get(KEY_FORBIDALL)))) {
				blackList.put(row.getKey(), String.valueOf(cloudInfo.get("num")));
			}
		}
		
		return blackList;
	}
	
	/**
	 * 获取全部应用下禁用的表单列表
	 */
	protected static Map<String, String> getAllFormInfoBlackList() {
		
		// Flattens the per-app form maps into one new map; a form id under two apps keeps the
		// number from the app visited last.
		Map<String, Map<String, String>> map = getOrCreateLocalAllBlackAppFormInfo();
		
		Map<String, String> value = new HashMap<>();
		
		for (Entry<String, Map<String, String>> row : map.entrySet()) {
			
			value.putAll(row.getValue());
		}
		return value;
	}
	
	/**
	 * 获取对应应用下的黑名单 表单列表 <id,number>
	 * 
	 * @param appId
	 */
	protected static Map<String, String> getFormInfoBlackListByAppId(String appId) {
		//获得所有应用的表单
		//{应用id为key，应用下对应表单}
		//{id,number}
		Map<String, String> data = getOrCreateLocalAllBlackAppFormInfo().get(appId);
		
		// Unknown or unblocked app ids get a new empty map instead of null.
		return data == null ? new HashMap<>(16) : data;
	}
	
	private static Map<String, String> getFormInfoBlackListByCloudId(String cloudId) {
		return null;
	}
	
	/**
	 * 获取本地配置的全部应用黑名单
	 */
	private static Map<String, String> getOrCreateLocalBlackAppInfo() {
		//获取本地的黑名单的应用信息
		RequestContext requestContext = RequestContext.get();
		// Keyed by account id so accounts on the same node keep separate results in the shared
		// local cache.
		String key = "allblackappinfo" + requestContext.getAccountId();
		LocalMemoryCache localCache = getLocalCache();
		Object localData = localCache.get(key);
		Map<String, String> blackAppInfo;
		//如果没有本地应用信息，从黑名单中获取再写入本地
		if (localData == null) {
			//所有云{云id,{forbidall,blackapp}}
			Map<String, String> data = getCacheData();
			//{应用id,应用编号}
			blackAppInfo = new HashMap<>(16);
			// An empty result is cached too, so a missing cloud map is not looked up again until
			// the entry expires.
			if (data == null) {
				localCache.put(key, blackAppInfo);
				return blackAppInfo;
			}
			for (Entry<String, String> row : data.entrySet()) {
				// Apps from different clouds go into one map; a repeated app id keeps the number
				// from the later cloud.
				blackAppInfo.putAll(getBlackAppInfoFromCloudData(row));
			}
			localCache.put(key, blackAppInfo);
			return blackAppInfo;
		} else {
			return (Map<String, String>) localData;
		}
	}
	
	/**
	 * 将所有云对应的应用的黑名单各自保存
	 */
	private static Map<String, Map<String, String>> getOrCreateLocalCloudAppMapping() {
		RequestContext requestContext = RequestContext.get();
		// Same per-account pattern as getOrCreateLocalBlackAppInfo, but each cloud keeps its own
		// app map, which getAppBlackListByCloudId reads.
		String key = "blackcloudappinfo" + requestContext.getAccountId();
		LocalMemoryCache localCache = getLocalCache();
		Object localData = localCache.get(key);
		if (localData == null) {
			Map<String, String> data = getCacheData();
			localData = new HashMap<Object, Map<String, String>>(16);
			if (data == null) {
				localCache.put(key, localData);
				return (Map<String, Map<String, String>>) localData;
			}
			for (Entry<String, String> row : data.entrySet()) {
				Map<String, String> cloudData = getBlackAppInfoFromCloudData(row);
				// {云id，{应用id，应用编号}}
				((Map<String, Map<String, String>>) localData).put(row.getKey(), cloudData);
			}

			localCache.put(key, localData);
			return (Map<String, Map<String, String>>) localData;
		} else {
			return (Map<String, Map<String, String>>) localData;
		}
		
	}
	
	/**
	 * 获取所有云的禁用应用的黑名单表单信息（以应用id为key）
	 * 
	 * {应用id, {表单id, 表单编号}}
	 * 是以应用id为key保存，应用下所有黑名单表单信息
	 */
	private static Map<String, Map<String, String>> getOrCreateLocalAllBlackAppFormInfo() {
		RequestContext requestContext = RequestContext.get();
		// Collects the same blacklisted forms as getAllBlackFormInfoFromData, then regroups them
		// by owning app.
		String key = "allblackappforminfo" + requestContext.getAccountId();
		LocalMemoryCache localCache = getLocalCache();
		Object localData = localCache.get(key);
		if (localData == null) {
			Map<String, Map<String, String>> appFormData = new HashMap<>();
			Map<String, String> blackForm = new HashMap<>();
			
			List<String> blackClouds = new ArrayList<>();
			
			List<String> blackApps = new ArrayList<>();
			
			Map<String, String> data = getCacheData();
			
			// Unlike the other builders, a null cloud map returns an empty result without caching
			// it.
			if (data == null) {
				return new HashMap<>();
			}
			//存入所有黑名单表单信息
			for (Entry<String, String> row : data.entrySet()) {
				
				Map<String, Object> cloudInfo = SerializationUtils.fromJsonString(row.getValue(), Map.class);
				
				if (Boolean.parseBoolean(String.valueOf(cloudInfo.get(KEY_FORBIDALL)))) {
					blackClouds.add(row.getKey());
					continue;
				}
				
				Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) cloudInfo.get(KEY_BLACKAPP);
				// 没有应用
				if (map == null || map.isEmpty()) {
					continue;
				}
				//遍历应用
				for (Entry<String, Map<String, Object>> approw : map.entrySet()) {
					// 如果应用被禁用，则存入应用Id，记录所有表单
					if (Boolean.parseBoolean(String.valueOf(approw.getValue().get(KEY_FORBIDALL)))) {
						blackApps.add(approw.getKey());
						continue;
					}
					//应用中的表单
					Map<String, Object> m = (Map<String, Object>) approw.getValue().get("blackform");
					
					if (m == null) {
						continue;
					}
					//{formId, formNumber}
					for (Object formrow : m.entrySet()) {
						Entry entry = (Entry) formrow;
						blackForm.put(entry.getKey().toString(),
								String.valueOf(((Map<String, Object>) entry.getValue()).get("num")));
					}
					
				}
				
			}
			// 查询所有云，找到云下面的应用列
			if (!blackClouds.isEmpty()) {
				SqlBuilder sb = new SqlBuilder();
				sb.append("select fid from t_meta_bizapp where ");
				sb.appendIn("fbizcloudid", blackClouds.toArray());
				DB.query(DBRoute.meta, sb, resultSet -> {
					while (resultSet.next()) {
						blackApps.add(resultSet.getString("fid"));
					}
					return Boolean.TRUE;
				});
			}
			//找到所有应用列下面的表单列
			if (!blackApps.isEmpty()) {
				SqlBuilder sb = new SqlBuilder();
				sb.append("select fid,fnumber from t_meta_formdesign where ");
				sb.appendIn("fbizappid", blackApps.toArray());
				DB.query(DBRoute.meta, sb, resultSet -> {
					while (resultSet.next()) {
						blackForm.put(resultSet.getString("fid"), resultSet.getString("fnumber"));
					}
					return Boolean.TRUE;
				});
			}

			
			// A third query maps each collected form id to its fbizappid; form ids not found in
			// t_meta_formdesign drop out of the cached result.
			if(!blackForm.isEmpty()) {
				SqlBuilder sb = new SqlBuilder();
				sb.append("select fid,fnumber,fbizappid from t_meta_formdesign where ");
				sb.appendIn("fid", blackForm.keySet().toArray());
				DB.query(DBRoute.meta,sb,resultSet -> {
					while (resultSet.next()) {
						// The first row of an app creates its inner map; later rows add to it,
						// giving {app id, {form id, form number}}.
						if(appFormData.containsKey(resultSet.getString(KEY_FBIZAPPID))) {
							appFormData.get(resultSet.getString(KEY_FBIZAPPID)).put(resultSet.getString("fid"), resultSet.getString("fnumber"));
							continue;
						}
						Map<String,String> m1 =new HashMap<>(10);
						m1.put(resultSet.getString("fid"), resultSet.getString("fnumber"));
						appFormData.put(resultSet.getString(KEY_FBIZAPPID),m1);
					}
					return Boolean.TRUE;
				});
				
			}
			
			// blackForm only served as input to the grouping query and is not part of the cached
			// value.
			blackForm.clear();
			localCache.put(key, appFormData);
			return appFormData;
		}
		return (Map<String, Map<String, String>>) localData;
	}
	
	private static Map<String,String> getBlackAppInfoFromCloudData(Entry<String,String> row) {
		Map<String, String> blackAppInfo  = new HashMap<>();
		Map<String, Object> cloudInfo = SerializationUtils.fromJsonString(row.getValue(), Map.class);
		// A forbidden cloud is expanded by a parameterised query to all of its apps with their
		// numbers from the metadata table.
		if (Boolean.parseBoolean(String.valueOf(cloudInfo.get(KEY_FORBIDALL)))) {
			// 如果禁用了整个云则查询对应云下面的全部应用放入应用本地缓存中
			String sql ="select fid,fbizcloudid,fnumber from t_meta_bizapp where fbizcloudid = ? ";
			SqlParameter para = new SqlParameter(":fbizcloudid", java.sql.Types.VARCHAR, row.getKey());
			SqlBuilder sb = new SqlBuilder();
			sb.append(sql, new Object[] { para });
			DB.query(DBRoute.meta, sb, resultSet -> {
				while (resultSet.next()) {
					blackAppInfo.put(resultSet.getString("fid"), resultSet.getString("fnumber"));
				}
				return Boolean.TRUE;
			});
			
		} else {
			// 遍历所有相关应用将应用列表放入数据
			Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) cloudInfo.get(KEY_BLACKAPP);
			// 没有应用
			if (map == null || map.isEmpty()) {
			} else {
				// Otherwise only apps with forbidall true are taken, using their appNum field;
				// apps that block only some forms or menus are not included.
				for (Entry<String, Map<String, Object>> approw : map.entrySet()) {
					// 整个应用被禁用则记录应用id与应用编号
					if (Boolean.parseBoolean(String.valueOf(approw.getValue().get(KEY_FORBIDALL)))) {
						blackAppInfo.put(approw.getKey(), String.valueOf(approw.getValue().get("appNum")));
					}
				}
			}
		}
		return blackAppInfo;
	}
}
