/*
 * Finds the watermark for a form by checking a local memory cache first, then a distributed
 * sessionless cache, then the bos_watermark table, where the most specific of the root, cloud, app
 * and form rows wins. When nothing is found, an invisible root watermark is cached in its place,
 * so later lookups do not query the database again. Each distributed cache path is also added to a
 * reference set, and prefix deletion scans that set to pick which paths to remove. Distributed
 * paths are keyed by cloud and app ids, while local keys use tenant and account ids, so deletion
 * rewrites one form into the other. setWaterMarkText fills in user-based text on a watermark after
 * it has been loaded.
 */
package kd.bos.form.watermark;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.api.BizAppService;
import kd.bos.entity.AppInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;

/**
 * 水印加载器
 * 
 */
public class WaterMarkCache {

	private static final Log LOG = LogFactory.getLog(WaterMarkCache.class);

	/**
	 * 缓存KEY
	 */
	private static final String CACHE_KEY = "waterMark";

	/**
	 * Suffix of the distributed set that lists every watermark path cached for a tenant and
	 * account; deleteCacheByPrefix reads this set to find paths by prefix.
	 */
	private static final String CACHE_REF_KEY = "waterMarkRef";

	/**
	 * Ordered from broadest to most specific. Index i lines up with objectIds[i] in loadFromDb,
	 * which walks the array backwards so that a form row beats an app row, an app row beats a
	 * cloud row, and so on.
	 */
	private static final String[] LEVELS = { "root", "cloud", "app", "object" };

	/**
	 * 水印类型：隐藏水印
	 */
	public static final String TYPE_INVISIBLE = "0";

	/**
	 * 水印类型：文本水印
	 */
	public static final String TYPE_TEXT = "1";

	/**
	 * 水印类型：图片
	 */
	public static final String TYPE_PICTURE = "2";

	/**
	 * 水印类型：上图下文
	 */
	public static final String TYPE_UPPIC_DOWNTEXT = "3";

	/**
	 * 水印类型：左图右文
	 */
	public static final String TYPE_LEFTPIC_RIGHTTEXT = "4";

	/**
	 * 文本类型：自定义
	 */
	public static final String TEXTTYPE_CUSTOM = "1";

	/**
	 * 文本类型：使用姓名
	 */
	public static final String TEXTTYPE_USERNAME = "2";

	/**
	 * 文本类型：使用姓名+手机号后四位
	 */
	public static final String TEXTTYPE_USERNAME_PHONE = "3";

	/**
	 * 文本类型：使用姓名+工牌号
	 */
	public static final String TEXTTYPE_USERNAME_JOBNUMBER = "4";

	/**
	 * Fallback that is returned and cached when no row matches. Because its type is
	 * TYPE_INVISIBLE, loadFromCache hands back null for it.
	 */
	private static final WaterMark INVISIBLE_ROOT_WATER_MARK;

	/**
	 * Formats tenant and account as "T_A_". Both the distributed cache type and the reference-set
	 * key begin with this text.
	 */
	private static final String FH_S = "%s_%s_";// 分隔符
	private static final String OBJECTID = "objectid";

	static {
		INVISIBLE_ROOT_WATER_MARK = new WaterMark();
		INVISIBLE_ROOT_WATER_MARK.setText("");
		INVISIBLE_ROOT_WATER_MARK.setPicture("");
		INVISIBLE_ROOT_WATER_MARK.setTextType("");
		INVISIBLE_ROOT_WATER_MARK.setType(TYPE_INVISIBLE);
		INVISIBLE_ROOT_WATER_MARK.setLevel("root");
		INVISIBLE_ROOT_WATER_MARK.setObjectId("rootNode");
		INVISIBLE_ROOT_WATER_MARK.setFontSize("12px");
		INVISIBLE_ROOT_WATER_MARK.setColor("#333");
		INVISIBLE_ROOT_WATER_MARK.setGlobalAlpha(10);
	}

	/**
	 * 删除水印缓存
	 * 
	 * @param tenantId
	 *            租户ID
	 * @param accountId
	 *            账套ID
	 * @param level
	 *            级次
	 * @param objectId
	 *            级次ID
	 */
	public static void deleteCache(String tenantId, String accountId, String level, String objectId) {
		LOG.info(String.format("begin delete cache, tenantId:[%s],accountId:[%s],level:[%s],objectId:[%s]", tenantId,
				accountId, level, objectId));

		// Level is matched case-insensitively further down; a blank level or objectId makes the
		// call do nothing, and an unknown level falls through and does nothing.
		if (StringUtils.isBlank(level) || StringUtils.isBlank(objectId)) {
			return;
		}

		if ("object".equalsIgnoreCase(level)) {
			LocalMemoryCache localCache = getLocalCache(tenantId, accountId);
			DistributeSessionlessCache statelessCache = CacheFactory.getCommonCacheFactory()
					.getDistributeSessionlessCache();

			String statelessCacheType = String.format(FH_S, tenantId, accountId) + CACHE_KEY;
			String[] cloudAndAppIds = getCloudAndAppIds(objectId);
			// For cloud C1, app A1 and form F1 this gives waterMark_C1_A1_F1. A blank app leaves
			// both ids null, which gives waterMark_null_null_F1, the same path that
			// loadFromRedisCache builds.
			String cachePath = CACHE_KEY + '_' + cloudAndAppIds[0] + '_' + cloudAndAppIds[1] + '_' + objectId;
			statelessCache.remove(statelessCacheType, cachePath);
			LOG.info(String.format("finish delete object redis cache, statelessCacheType:[%s],cachePath:[%s]",
					statelessCacheType, cachePath));

			// The local key swaps the cloud and app ids for tenant and account, for example
			// waterMark_T_AC_F1, matching the key used by loadFromCache.
			String localCachePath = CACHE_KEY + '_' + tenantId + '_' + accountId + '_' + objectId;
			localCache.remove(localCachePath);
			LOG.info(String.format("finish delete object local cache, cachePath:[%s]", localCachePath));
			return;
		} else if ("app".equalsIgnoreCase(level)) {
			// Here objectId is an app id. Its cloud id builds the prefix waterMark_C1_A1_, which
			// matches every form cached under that app.
			AppInfo info = EntityMetadataCache.getAppInfo(objectId);
			String cloudPkId = info.getCloudId();
			String prefix = cloudPkId + '_' + objectId + '_';
			deleteCacheByPrefix(tenantId, accountId, CACHE_KEY + '_' + prefix);
			return;
		} else if ("cloud".equalsIgnoreCase(level)) {
			// 节点 级次 即 云
			String cloudPkId = objectId;
			// The prefix waterMark_C1_ matches every app and form under the cloud; the trailing
			// underscore keeps cloud C1 from matching paths of cloud C10.
			String prefix = cloudPkId + '_';
			deleteCacheByPrefix(tenantId, accountId, CACHE_KEY + '_' + prefix);
			return;
		} else if ("root".equalsIgnoreCase(level)) {
			/**
			 * root 级次 删除所有缓存数据
			 */
			deleteCacheByPrefix(tenantId, accountId, "");
		}

		return;
	}

	/**
	 * 根据前缀删除
	 * 
	 * @param tenantId
	 *            租户ID
	 * @param accountId
	 *            账户ID
	 * @param prefix
	 *            前缀
	 */
	private static void deleteCacheByPrefix(String tenantId, String accountId, String prefix) {
		String cacheRefKey = String.format(FH_S, tenantId, accountId) + CACHE_REF_KEY;
		String statelessCacheType = String.format(FH_S, tenantId, accountId) + CACHE_KEY;
		DistributeSessionlessCache statelessCache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache();
		// Only paths recorded by loadFromRedisCache can be found here, so the reference set
		// decides what a prefix deletion reaches.
		String[] cachedAppIds = statelessCache.getSetValues(cacheRefKey);
		LocalMemoryCache localCache = getLocalCache(tenantId, accountId);
		// With no recorded paths there is nothing to filter, so the whole distributed type and the
		// whole local region for this tenant and account are dropped.
		if (null == cachedAppIds || cachedAppIds.length == 0) {
			statelessCache.removeType(statelessCacheType);
			localCache.clear();
			LOG.info(String.format(
					"clear local cache in case of local data clear failed, statelessCacheType:[%s]", statelessCacheType));
			return;
		}
		LOG.info(String.format("cachedAppIds:[%s]", StringUtils.join(cachedAppIds, ",")));
		// A blank prefix, which the root level passes, keeps every recorded path.
		Set<String> needDeleteIds = Arrays.stream(cachedAppIds).filter(s -> {
			if (StringUtils.isBlank(prefix)) {
				return true;
			}
			return StringUtils.startsWith(s, prefix);
		}).collect(Collectors.toSet());
		if (needDeleteIds.isEmpty()) {
			LOG.info("there is no ids need to remove.");
			return;
		}
		String[] deleteKeysArr = needDeleteIds.toArray(new String[needDeleteIds.size()]);
		String[] deleteLocalCacheKeysArr = new String[deleteKeysArr.length];
		for(int i =0;i < deleteKeysArr.length;i++) {
			String deleteKey = deleteKeysArr[i];
			// Each distributed path is turned into its local key by replacing its first three
			// segments (waterMark, cloud, app) with waterMark_T_AC. For example,
			// waterMark_C1_A1_F1 has beReplaceStr waterMark_C1_A1, leaves "_F1", and becomes
			// waterMark_T_AC_F1. Paths with fewer than three segments are used unchanged.
			String[] deleteKeySplit = deleteKey.split("_");
			if ((deleteKeySplit.length < 3)) {
				deleteLocalCacheKeysArr[i] = deleteKey;
			}else {
				String beReplaceStr = deleteKeySplit[0] + '_' + deleteKeySplit[1] + '_' + deleteKeySplit[2];
				deleteLocalCacheKeysArr[i] = CACHE_KEY + '_' + tenantId + '_' + accountId + deleteKey.substring(beReplaceStr.length());
			}
		}
		// 移除缓存
		statelessCache.remove(statelessCacheType, deleteKeysArr);
		// The paths are also taken out of the reference set, so later scans do not return them
		// again.
		statelessCache.removeSetValues(cacheRefKey, deleteKeysArr);
		LOG.info(String.format("finish delete redis cache...statelessCacheType:[%s],deleteKeysArr:[%s]",
				statelessCacheType, StringUtils.join(deleteKeysArr, ",")));
		// 清理本地缓存
		// 判断key数量，如果超出key数量超出1000个采取清理所有本地缓存策略
		if (needDeleteIds.size() > 1000) {
			localCache.clear();
			LOG.info("finish clear all local caches...");
		} else {
			localCache.remove(deleteLocalCacheKeysArr);
			LOG.info(String.format("finish clear local caches...deleteKeysArr:[%s]", StringUtils.join(deleteLocalCacheKeysArr, ",")));
		}
	}

	/**
	 * 获取localCache
	 * 
	 * @param tenantId
	 *            租户ID
	 * @param accountId
	 *            账户ID
	 * @return 本地缓存
	 */
	private static LocalMemoryCache getLocalCache(String tenantId, String accountId) {
		// A new config is built on every call. The region is "tenant_account", so each tenant and
		// account pair gets its own local cache, with a 43200-second timeout and a max size of
		// 10000.
		CacheConfigInfo cacheConfig = new CacheConfigInfo();
		// 过期时间12个小时
		cacheConfig.setTimeout(43200);
		// 最大缓存容量
		cacheConfig.setMaxMemSize(10000);
		/**
		 * 本地缓存 指定缓存组
		 */
		// 缓存组 租户/账户ID
		String region = String.format("%s_%s", tenantId, accountId);
		// 创建 本地 缓存空间
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(region, CACHE_KEY, cacheConfig);
	}

	/**
	 * 从缓存中加载水印
	 */
	public static WaterMark loadFromCache(String formPkId) {
		// A blank form id returns null at once, and nothing is cached.
		if (StringUtils.isBlank(formPkId)) {
			return null;
		}

		String tenantId = RequestContext.get().getTenantId();
		String accountId = RequestContext.get().getAccountId();
		// 设置本地缓存项
		LocalMemoryCache localCache = getLocalCache(tenantId, accountId);

		String cachePath = CACHE_KEY + '_' + tenantId + '_' + accountId + '_' + formPkId;

		LOG.info(String.format("begin load waterMark..., cachePath:[%s]", cachePath));

		// 从本地缓存中读取
		WaterMark waterMark = (WaterMark) localCache.get(cachePath);

		if (null != waterMark) { // 本地缓存命中

			LOG.info(String.format("load waterMark from local cache, the value is:[%s]",
					SerializationUtils.toJsonString(waterMark)));
			// Cached invisible entries still count as hits, but the caller gets null for them.
			return waterMark.isVisible() ? waterMark : null;

		}

		// On a local miss, the cloud and app ids build the distributed path. loadFromRedisCache
		// returns the fallback instead of null when nothing is found, and that result is stored
		// locally even when it is invisible.
		String[] cloudAndAppIds = getCloudAndAppIds(formPkId);
		waterMark = loadFromRedisCache(tenantId, accountId, cloudAndAppIds[0], cloudAndAppIds[1], formPkId);

		// 加入到本地缓存当中
		localCache.put(cachePath, waterMark);

		return waterMark.isVisible() ? waterMark : null;
	}

	/**
	 * The cloud id and app id of a form, as { cloudPkId, appPkId }, for the distributed cache key
	 * that both the load and the remove build.
	 */
	private static String[] getCloudAndAppIds(String formPkId) {
		FormConfig fc = FormMetadataCache.getFormConfig(formPkId);
		String appPkId;
		BizAppService bizAppService = ServiceFactory.getService(BizAppService.class);
		// When the form config has no app number, the app id is looked up by the form id instead.
		if (StringUtils.isBlank(fc.getBizAppNumber())) {
			appPkId = bizAppService.getAppIdByFormNum(formPkId);
		} else {
			appPkId = bizAppService.getAppIdByAppNumber(fc.getBizAppNumber());
		}
		String cloudPkId = null;
		// appPkId 也可能为空
		if (StringUtils.isNotBlank(appPkId)) {
			AppInfo info = EntityMetadataCache.getAppInfo(appPkId);
			cloudPkId = info.getCloudId();
		}
		return new String[] { cloudPkId, appPkId };
	}

	private static WaterMark loadFromRedisCache(String tenantId, String accountId, String cloudPkId, String appPkId,
			String formPkId) {
		// 获取无会话缓存
		DistributeSessionlessCache distributeCache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache();

		// 缓存Type：加上租户与账套
		String cacheType = String.format(FH_S, tenantId, accountId) + CACHE_KEY;
		// Null cloud or app ids become the text "null" in the path, just as deleteCache builds it.
		String cachePath = CACHE_KEY + '_' + cloudPkId + '_' + appPkId + '_' + formPkId;
		// 先从缓存中获取
		String cachedWaterMark = distributeCache.get(cacheType, cachePath);
		// A blank cached value counts as a miss and falls through to the database.
		if (StringUtils.isNotBlank(cachedWaterMark)) {
			WaterMark waterMark = SerializationUtils.fromJsonString(cachedWaterMark, WaterMark.class);

			LOG.info(String.format("load waterMark from redis cache, the value is:[%s]",
					SerializationUtils.toJsonString(waterMark)));

			return waterMark;
		}

		// 从数据库中查找
		WaterMark waterMark = loadFromDb(cloudPkId, appPkId, formPkId);

		if (null != waterMark) {
			LOG.info(String.format("load waterMark from db, the value is:[%s]",
					SerializationUtils.toJsonString(waterMark)));
		} else {
			LOG.info(String.format("can not found any waterMark, return the default waterMark:[%s]",
					SerializationUtils.toJsonString(INVISIBLE_ROOT_WATER_MARK)));
		}

		// From here on waterMark is never null, so the put below always stores a value.
		waterMark = (waterMark == null ? INVISIBLE_ROOT_WATER_MARK : waterMark);

		// 加入到无会话缓存中（包括不可见水印）
		distributeCache.put(cacheType, cachePath, SerializationUtils.toJsonString(waterMark));
		// 加入水印引用,用于数据清理
		String cacheRefKey = String.format(FH_S, tenantId, accountId) + CACHE_REF_KEY;
		// Recording the path is what lets deleteCacheByPrefix find this entry later.
		distributeCache.addToSet(cacheRefKey, cachePath);

		return waterMark;
	}

	/**
	 * 从数据库中加载水印
	 * 
	 * @param cloudPkId
	 *            云ID
	 * @param appPkId
	 *            应用ID
	 * @param formPkId
	 *            表单ID
	 * @return 水印，未找到返回null
	 */
	private static WaterMark loadFromDb(String cloudPkId, String appPkId, String formPkId) {
		// 根据 参数 将其置入数组（对象ID）
		String[] objectIds = { "rootNode", cloudPkId, appPkId, formPkId };

		// 按对象ID查询根、云、应用、表单各级水印
		QFilter[] filters = { new QFilter(OBJECTID, "in", objectIds) };
		// One query fetches the rows for all four object ids; choosing between them happens in
		// memory.
		DynamicObjectCollection list = ORM.create().query("bos_watermark",
				"id,texttype,text,picture,type,level,objectid,fontsize,color,globalalpha", filters);

		// 从最低级次开始查找，找到即返回
		if (null != list && !list.isEmpty()) {
			// Starts at the object level and walks up. For example, if only root and app rows
			// exist, i=3 finds no form row, and i=2 returns the app row.
			for (int i = LEVELS.length - 1; i >= 0; i--) {
				WaterMark mark = findMark(LEVELS[i], objectIds[i], list);
				if (mark != null) {
					return mark;
				}
			}
		}
		// 未定义水印则返回空
		return null;
	}

	/**
	 * 在DB返回的水印集合中找到指定级次和ID的水印
	 * 
	 * @param level
	 *            级次
	 * @param objectId
	 *            对象ID
	 * @param list
	 *            数据源
	 * @return 水印，未找到返回null
	 */
	private static WaterMark findMark(String level, String objectId, DynamicObjectCollection list) {
		// 获取 查找到的 水印(类型)信息
		for (DynamicObject obj : list) {
			// 水印类型 为空
			String type = obj.getString("type");
			// A row with a blank type is skipped, so a blank-typed form row lets a broader level
			// apply instead.
			if (StringUtils.isBlank(type)) {
				continue;// 下一个
			}
			// 查找对应的对象
			String tObjectId = obj.getString(OBJECTID);
			String tLevel = obj.getString("level");
			// 不相同的跳过
			if (!StringUtils.equals(level, tLevel) || !StringUtils.equals(objectId, tObjectId)) {
				continue;
			}
			// 封装水印对象
			WaterMark waterMark = new WaterMark();
			waterMark.setTextType(obj.getString("texttype"));
			waterMark.setText(obj.getString("text"));
			waterMark.setPicture(obj.getString("picture"));
			waterMark.setType(type);
			waterMark.setObjectId(obj.getString(OBJECTID));
			waterMark.setLevel(obj.getString("level"));

			waterMark.setFontSize(obj.getString("fontsize"));
			waterMark.setColor(obj.getString("color"));
			// globalalpha is read as an int, while fontsize and color stay strings.
			waterMark.setGlobalAlpha(obj.getInt("globalalpha"));

			return waterMark;
		}
		return null;
	}

	/**
	 * 设置水印文本内容
	 * 
	 * @param waterMark
	 *            水印
	 * @return 水印
	 */
	public static WaterMark setWaterMarkText(WaterMark waterMark) {
		// Null passes straight through. Otherwise the text is set on the given object itself and
		// that same object is returned.
		if (waterMark != null) {

			// 隐藏水印不需要设置文本
			if (WaterMarkCache.TYPE_INVISIBLE.equals(waterMark.getType())) {
				return waterMark;
			}

			// If the looked-up name is blank, the name from the request context is used instead.
			// TEXTTYPE_CUSTOM and any other text type keep the stored text.
			Map<String, Object> userMap = getCurrentUserInfo();
			// 当前用户姓名
			String userName = StringUtils.isBlank((String) userMap.get("name")) ? RequestContext.get().getUserName()
					: (String) userMap.get("name");
			// 水印显示姓名
			if (WaterMarkCache.TEXTTYPE_USERNAME.equals(waterMark.getTextType())) {
				waterMark.setText(userName);
				// 水印显示：姓名+手机号后4位
			} else if (WaterMarkCache.TEXTTYPE_USERNAME_PHONE.equals(waterMark.getTextType())) {
				String phone = (String) userMap.get("phone");
				// Only phones longer than four characters are cut. For example, "13800001234"
				// gives "1234", so the text becomes userName + "1234". A phone of four characters
				// or fewer shows the name alone.
				if (StringUtils.isNotEmpty(phone) && phone.length() > 4) {
					phone = phone.substring(phone.length() - 4);
					waterMark.setText(userName + phone);
				} else {
					waterMark.setText(userName);
				}
				// 水印显示：姓名+工号
			} else if (WaterMarkCache.TEXTTYPE_USERNAME_JOBNUMBER.equals(waterMark.getTextType())) {
				String number = (String) userMap.get("number");
				// The job number is appended directly; if it is missing, the name is shown
				// alone.
				waterMark.setText(StringUtils.isNotEmpty(number) ? userName + number : userName);
			}

		}
		return waterMark;
	}

	/**
	 * 查找当前用户 相关信息
	 * 
	 * @return 用户信息
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> getCurrentUserInfo() {
		// User info comes from the "userservice" distributed cache under "watermark_userinfo" plus
		// the user id, and falls back to a bos_user query on a miss.
		Map<String, Object> userMap = new HashMap<String, Object>(16);

		// 1、缓存处理
		// 缓存名
		String cacheName = "watermark_userinfo";
		// 当前用户ID
		long userId = Long.parseLong(RequestContext.get().getUserId());
		// 获取缓存
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("userservice");
		// If no user row is found, an empty map is returned and nothing is cached, so the query
		// runs again on the next call.
		DynamicObject userDynamicObject = null;

		// 判断相应缓存数据 存不存在
		if (cache.get(cacheName + userId) == null) {

			// 没有则查询数据库
			userDynamicObject = ORM.create().queryOne("bos_user", "id,name,phone,number",
					new QFilter[] { new QFilter("id", "=", userId) });
			if (userDynamicObject != null) {
				// 查找到 则添加到集合中
				userMap.put("id", userDynamicObject.get("id"));
				userMap.put("phone", userDynamicObject.get("phone"));
				userMap.put("number", userDynamicObject.get("number"));
				// The name stored is the locale value of the localized name at the time of
				// caching, and it is kept for 3600 seconds.
				userMap.put("name", userDynamicObject.getLocaleString("name").getLocaleValue());
				// 1小时缓存
				cache.put(cacheName + userId, SerializationUtils.toJsonString(userMap), 3600);
			}

		} else {
			/**
			 * 有则反序列化缓存数据
			 */
			userMap = (Map<String, Object>) SerializationUtils.fromJsonString(cache.get(cacheName + userId),
					Map.class);
		}

		// The map holds id, phone, number and name when a user was found, whether it came from the
		// query or from the cached JSON.
		return userMap;
	}

}
