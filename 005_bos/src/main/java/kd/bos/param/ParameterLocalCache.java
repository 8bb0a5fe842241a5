/*
 * Keeps parameter data in local memory caches per account: public parameters, application
 * parameters, parameter publish objects and bill parameters. Every method first gets the current
 * account through CacheKeyUtil.getAcctId() and asks the cache factory for a named cache.
 * SYSTEM_PARAM holds most data and SYSTEM_BATCH_PARAM holds batched app parameters, so no entries
 * are shared between accounts. App parameters are two-level: an outer key per app maps to a map
 * keyed by view type, org and account book. Getters return null on a miss, so callers must load
 * the data and put it back; app writes merge through putAppCache under a class-wide lock.
 */
package kd.bos.param;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.ParamPublishObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 本地缓存
 * <p>
 * 参数本地缓存。参数缓存时间为12小时。
 * <p>
 * 键设计<br> 公共参数，key lower(type.public) (map结构)<br> 应用参数，key
 * lower(type.id) (map结构)
 */
public class ParameterLocalCache {

	/**
	 * Name of the general cache used by getLocalCache; SYSTEM_BATCH_PARAM names the batch cache,
	 * and the two caches hold separate entries.
	 */
	private static final String SYSTEM_PARAM = "SYSTEM_PARAMETER";
	private static final String SYSTEM_BATCH_PARAM = "SYSTEM_BATCH_PARAMETER";
	/**
	 * Key prefixes for bill parameters; the entity number follows each prefix, and the BillParam_
	 * key also gets the request language tag.
	 */
	private static final String TYPE_BILL_PARAMETER_DYNMIC_OBJECT = "BillParam_Obj_";
	private static final String TYPE_BILL_PARAMETER_BILLPARAM = "BillParam_";
	private static final String TYPE_BILL_PARAMETER_VER = "BillParam_Ver_";

	private static final Log logger = LogFactory.getLog(ParameterLocalCache.class);

	private final static int INITIAL_COLLECTION_SIZE = 16;

	private static LocalMemoryCache getLocalCache(String acctId) {
		// 本地缓存 12小时
		CacheConfigInfo info = new CacheConfigInfo();
		// 12 * 60 * 60 = 43200, the 12 hours named above; the batch cache below uses 60 * 60 =
		// 3600.
		info.setTimeout(12 * 60 * 60);
		info.setMaxMemSize(10000);
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(acctId, ParameterLocalCache.SYSTEM_PARAM, info);
	}

	private static LocalMemoryCache getLocalBatchCache(String acctId) {
		// 本地缓存 1小时
		CacheConfigInfo info = new CacheConfigInfo();
		info.setTimeout(60 * 60);
		info.setMaxMemSize(100000);
		// Own cache name, separate from getLocalCache, so this timeout and size limit apply.
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(acctId, ParameterLocalCache.SYSTEM_BATCH_PARAM, info);
	}

	/**
	 * 读取本地参数发布对象.
	 * @param cloudId 云ID
	 * @param appId 应用ID
	 * @return ParamPublishObject
	 */
	public static ParamPublishObject getParamPublishObject(String cloudId, String appId) {
		// The key comes from genPublishObjectCacheKey, so a blank cloudId with appId "x" reads
		// "publish.x".
		LocalMemoryCache localCache = getLocalCache(CacheKeyUtil.getAcctId());
		
		Object cache = localCache.get(genPublishObjectCacheKey(cloudId,appId));
		return cache == null ? null : (ParamPublishObject) cache;
	}
	
	/**
	 * 添加参数发布对象
	 * @param publishObject 参数发布对象
	 */
	public static void putParamPublishObject(ParamPublishObject publishObject) {
		LocalMemoryCache localCache = getLocalCache(CacheKeyUtil.getAcctId());
		
		// The key is built from the object's own cloud and app ids, so a later get or remove must
		// pass the same pair to reach this entry.
		localCache.put(genPublishObjectCacheKey(publishObject.getCloudId(),publishObject.getAppId()),publishObject);
	}
	
	/**
	 * 移除参数发布对象
	 * @param cloudId 云ID
	 * @param appId 应用ID
	 */
	public static void removeParamPublishObject(String cloudId, String appId) {
		LocalMemoryCache localCache = getLocalCache(CacheKeyUtil.getAcctId());
		
		localCache.remove(genPublishObjectCacheKey(cloudId, appId));
	}
	
	/**
	 * 读取本地公共参数分布式缓存.
	 * @return
	 */
	public static Map<String, Object> getPublicParameter() {
		LocalMemoryCache localCache = getLocalCache(CacheKeyUtil.getAcctId());

		// All public parameters sit in one map under a single key; null means they are not cached.
		Object cache = localCache.get(genPublicCacheKey(ParameterType.Public));
		return cache == null ? null : (Map<String, Object>) cache;
	}

	/**
	 * 写入到本地公共参数分布式缓存
	 *
	 * @param param
	 */
	public static void putPublicParameter(Map<String, Object> param) {

		LocalMemoryCache localCache = getLocalCache(CacheKeyUtil.getAcctId());

		// Replaces whatever map was under the public key; unlike app parameters, it is not merged
		// with earlier content.
		localCache.put(genPublicCacheKey(ParameterType.Public), param);

	}
	/**
	 * 从本地分布式缓存读取指定租户各应用参数.
	 *
	 * @param appId
	 * @return
	 */
	public static Map<String, Object> getAppParameter(String appId, String viewType, long orgId, long acctBookId) {

		LocalMemoryCache localCache = getLocalCache(CacheKeyUtil.getAcctId());

		// Outer key from ParameterType.App's type string and appId, lowercased; the inner key then
		// joins view type, org and book with underscores, e.g. "List", 100, 0 gives "list_100_0".
		String outterKey = genAppOutterKey(ParameterType.App, appId);

		Object cache = localCache.get(outterKey);
		// Null here can mean either that the app has no cached map or that this view/org/book
		// entry is missing from it.
		return cache == null ? null : ((Map<String, Map<String, Object>>) cache).get(genAppInnerKey(viewType, orgId, acctBookId));
	}

	/**
	 * Reads the batch cache, so only entries from putBatchAppParameterByOrg are seen. Returns null
	 * when the app's batch map is absent; otherwise it returns one entry per org id, with a null
	 * value when that org is not cached.
	 */
	public static Map<String, Map<String, Object>> getBatchAppParameterByOrg(String appId, String viewType, List<Long> orgIds, long acctBookId) {
		Map<String, Map<String, Object>> lstRet = new HashMap<>(INITIAL_COLLECTION_SIZE);
		LocalMemoryCache localCache = getLocalBatchCache(CacheKeyUtil.getAcctId());

		String outterKey = genAppOutterKey(ParameterType.AppBatch, appId);

		Object cache = localCache.get(outterKey);

		if (cache == null) {
			return null;
		}

		for (Long orgId : orgIds) {
			// Lookup keys join the parts with dots and lowercase them, e.g. "List", 100, 0 gives
			// "list.100.0". putBatchAppParameterByOrg stores the caller's keys unchanged, so its
			// entries are found only if they use this same form. Duplicate org ids collapse into
			// one result entry.
			String key = (viewType + "." + orgId + "." + acctBookId).toLowerCase();
			Map<String, Object> parameter = ((Map<String, Map<String, Object>>) cache).get(key);
			lstRet.put(key, parameter);
		}

		return lstRet;
	}

	/**
	 * 写入到本地分布式缓存
	 *
	 * @param appId
	 * @param param
	 */
	public static void putAppParameter(String appId, String viewType, long orgId, long acctBookId, Map<String, Object> param) {

		LocalMemoryCache localCache = getLocalCache(CacheKeyUtil.getAcctId());

		String outterKey = genAppOutterKey(ParameterType.App, appId);

		String innerKey = genAppInnerKey(viewType, orgId, acctBookId);

		// A one-entry map is merged into the app's existing outer map, so cached entries for other
		// views, orgs or books of the same app are kept.
		putAppCache(localCache, outterKey, Collections.singletonMap(innerKey, param));

	}

	/**
	 * Merges the caller's map into the app's batch map; its keys are stored as given, with no
	 * lowercasing.
	 */
	public static void putBatchAppParameterByOrg(String appId, Map<String, Map<String, Object>> param) {
		LocalMemoryCache localCache = getLocalBatchCache(CacheKeyUtil.getAcctId());

		String outterKey = genAppOutterKey(ParameterType.AppBatch, appId);

		putAppCache(localCache, outterKey, param);
	}

	/**
	 * Entries in param replace those with the same inner key, and all other entries of the outer
	 * map remain.
	 */
	private static void putAppCache(LocalMemoryCache localCache, String outterKey, Map<String, ?> param) {
		// Read-modify-write on a copy of the outer map, serialized across writers.
		synchronized (ParameterLocalCache.class) {
			Object cache = localCache.get(outterKey);

			if (cache == null) {
				// The first write for this outer key starts from an empty map.
				cache = new HashMap<String, Object>(INITIAL_COLLECTION_SIZE);
			} else {
				cache = new HashMap<String, Object>((Map<String, Object>) cache);
			}
			((Map<String, Object>) cache).putAll(param);
			// Put back the updated copy so readers never see a map being changed.
			localCache.put(outterKey, cache);
		}
	}

	/**
	 * 从本地缓存删除参数，支持public、app。
	 *
	 * @param cloudId
	 * @param appId
	 */
	public static void removeParameter(String cloudId, String appId) {
		LocalMemoryCache localCache = getLocalCache(CacheKeyUtil.getAcctId());

		// A blank cloudId with an appId drops the app's whole outer map, so every view/org/book
		// entry goes at once. A cloudId without an appId does nothing. Any other combination, both
		// blank or both set, drops the public parameters.
		if (StringUtils.isBlank(cloudId) && StringUtils.isNotBlank(appId)) {

			String outterKey = genAppOutterKey(ParameterType.App, appId);
			localCache.remove(outterKey);

			logger.debug("删除本地分布式缓存->outterKey：" + outterKey);

		} else if (StringUtils.isNotBlank(cloudId) && StringUtils.isBlank(appId)) {
			return;
		} else {
			localCache.remove(genPublicCacheKey(ParameterType.Public));
			logger.info("删除本地分布式缓存->Key：" + genPublicCacheKey(ParameterType.Public));
		}
	}

	/**
	 * 从本地缓存删除批量的参数，支持 app。
	 *
	 * @param cloudId
	 * @param appId
	 */
	public static void removeBatchParameter(String cloudId, String appId) {
		LocalMemoryCache localCache = getLocalBatchCache(CacheKeyUtil.getAcctId());

		// Only the blank-cloudId, non-blank-appId case acts here; every other combination leaves
		// the batch cache unchanged.
		if (StringUtils.isBlank(cloudId) && StringUtils.isNotBlank(appId)) {

			String outterKey = genAppOutterKey(ParameterType.AppBatch, appId);
			localCache.remove(outterKey);

		}
	}

	/**
	 * The version string, DynamicObject and BillParam of a bill sit under three separate keys in
	 * the general cache; these getters return null on a miss.
	 */
	public static String getBillParamVer(String entityNumber) {
		return (String) getLocalCache(CacheKeyUtil.getAcctId()).get(genBillParamVeraCacheKey(entityNumber));
	}

	public static void putBillParamVer(String entityNumber, String cacheVer) {
		getLocalCache(CacheKeyUtil.getAcctId()).put(genBillParamVeraCacheKey(entityNumber), cacheVer);
	}

	public static DynamicObject getBillParamDynamicObject(String entityNumber) {
		return (DynamicObject) getLocalCache(CacheKeyUtil.getAcctId()).get(genBillParamDynamicObjectCacheKey(entityNumber));
	}

	public static void putBillParamDynamicObject(String entityNumber, DynamicObject billParam) {
		getLocalCache(CacheKeyUtil.getAcctId()).put(genBillParamDynamicObjectCacheKey(entityNumber), billParam);
	}

	public static BillParam getBillParam(String entityNumber) {
		return (BillParam) getLocalCache(CacheKeyUtil.getAcctId()).get(genBillParamCacheKey(entityNumber));
	}

	public static void putBillParam(String entityNumber, BillParam billParam) {
		getLocalCache(CacheKeyUtil.getAcctId()).put(genBillParamCacheKey(entityNumber), billParam);
	}

	/**
	 * Removes the BillParam entry for the current request language and the DynamicObject entry.
	 * The version entry from putBillParamVer stays, as do BillParam entries cached under other
	 * languages.
	 */
	public static void removeBillParameter(String entityNumber) {
		LocalMemoryCache localMemoryCache = getLocalCache(CacheKeyUtil.getAcctId());
		localMemoryCache.remove(genBillParamCacheKey(entityNumber));
		localMemoryCache.remove(genBillParamDynamicObjectCacheKey(entityNumber));
	}

	private static String genAppOutterKey(ParameterType type, String id) {
		return (type.getType() + "." + id).toLowerCase();
	}

	private static String genAppInnerKey(String viewType, long orgId, long acctBookId) {
		return (viewType + "_" + orgId + "_" + acctBookId).toLowerCase();
	}

	private static String genPublicCacheKey(ParameterType type) {
		return (type.getType() + "." + "public").toLowerCase();
	}

	private static String genPublishObjectCacheKey(String cloudId, String appId) {
		// Prefers cloudId, then appId, then the literal "public". Unlike the other keys it is not
		// lowercased, so "FI" and "fi" give different keys.
		return "publish." + ( StringUtils.isNotBlank(cloudId)?cloudId:StringUtils.isNotBlank(appId)?appId:"public");
	}

	private static String genBillParamVeraCacheKey(String entityNumber) {
		return TYPE_BILL_PARAMETER_VER + entityNumber;
	}


	private static String genBillParamDynamicObjectCacheKey(String entityNumber) {
		return TYPE_BILL_PARAMETER_DYNMIC_OBJECT + entityNumber;
	}

	private static String genBillParamCacheKey(String entityNumber) {
		// The language tag comes from RequestContext.get(), so the same entity number gives one
		// key per language.
		return TYPE_BILL_PARAMETER_BILLPARAM + entityNumber + "_" + RequestContext.get().getLang().getLangTag();
	}
}
