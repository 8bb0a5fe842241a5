/*
 * Thin static facade over BaseDataCtrlCacheMrg that holds five kinds of base-data control values:
 * control strategy, verify org property, control plugin, filtered id string and use-range flag.
 * Each kind lives under its own type from a getType4 method. Getters return the stored string for
 * a type and key. Update methods write the value, or, when the value is empty, only mark the key
 * as loaded. Clear methods build keys as entityID followed by the org id and remove them one at a
 * time, in batches, or by entity prefix.
 */
package kd.bos.basedata.cache;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.util.StringUtils;

/**
 * 基础数据管控工具类
 */
public class BaseDataCtrlCache {
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private BaseDataCtrlCache() {
		
	}
	
	/**
	 * 获取基础资料的管控策略
	 * @param key
	 * @return
	 */
	public static String getCtrlStrgy(String key) {
		// Returns the stored string unfiltered; unlike loadCtrlStrgyCache it does not check
		// isLoaded or isData.
		String ctrlStrgy = null;
		String type = BaseDataCtrlCacheMrg.getType4CtrlStrgy();
		ctrlStrgy = BaseDataCtrlCacheMrg.getCache(type, key);
		return ctrlStrgy;
	}
	
	private static String loadCtrlStrgyCache(String key) {
		String ctrlStrgy = null;
		String type = BaseDataCtrlCacheMrg.getType4CtrlStrgy();
		ctrlStrgy = BaseDataCtrlCacheMrg.getCache(type, key);
		// A value is returned only when both isLoaded and isData accept it; anything else yields
		// null.
		if (BaseDataCtrlCacheMrg.isLoaded(ctrlStrgy) && BaseDataCtrlCacheMrg.isData(ctrlStrgy)) {
			return ctrlStrgy;
		}
		else {
			return null;
		}
	}
	
	public static void updateCrtlStrgyCache(String key, String ctrlStrgy) {
		String type = BaseDataCtrlCacheMrg.getType4CtrlStrgy();
		// Empty covers both null and "", so neither is ever stored as a value; only loaded is
		// called for such a key.
		if (StringUtils.isEmpty(ctrlStrgy)) {
			BaseDataCtrlCacheMrg.loaded(type, key); // 防止缓存穿透标志
		}
		else {
			BaseDataCtrlCacheMrg.putCache(type, key, ctrlStrgy);
		}
	}
	
	/**
	 * 获取基础资料要进行权限校验的业务组织属性
	 * @param key
	 * @return
	 */
	public static String getVerifyOrgProperty(String key) {
		String orgProperty = null;
		String type = BaseDataCtrlCacheMrg.getType4VerifyOrgProperty();
		orgProperty = BaseDataCtrlCacheMrg.getCache(type, key);
		return orgProperty;
	}
	
	public static void updateVerifyOrgPropertyCache(String key, String orgProperty) {
		String type = BaseDataCtrlCacheMrg.getType4VerifyOrgProperty();
		if (StringUtils.isEmpty(orgProperty)) {
			BaseDataCtrlCacheMrg.loaded(type, key); // 防止缓存穿透标志
		}
		else {
			BaseDataCtrlCacheMrg.putCache(type, key, orgProperty);
		}
	}
	
	/**
	 * 获取基础资料的管控处理类
	 * @param entityType
	 * @return
	 */
	public static String getBaseDataCtrlPlugin(String entityType) {
		String baseDataCtrlPluginStr = null;
		// Keyed by the entity type name alone, not by an entity-plus-org key.
		String type = BaseDataCtrlCacheMrg.getType4BaseDataCtrlPlugin();
		baseDataCtrlPluginStr = BaseDataCtrlCacheMrg.getCache(type, entityType);
		return baseDataCtrlPluginStr;
	}
	
	public static void updateBaseDataCtrlPlugin(String entityType, String baseDataCtrlPluginStr) {
		String type = BaseDataCtrlCacheMrg.getType4BaseDataCtrlPlugin();
		if (StringUtils.isEmpty(baseDataCtrlPluginStr)) {
			BaseDataCtrlCacheMrg.loaded(type, entityType); // 防止缓存穿透标志
		}
		else {
			BaseDataCtrlCacheMrg.putCache(type, entityType, baseDataCtrlPluginStr);
		}
	}
	
	/**
	 * 基础资料授权规则的基础资料主键的拼接
	 * @param key
	 * @return
	 */
	public static String getBaseDataFilter(String key) {
		String baseDataFilterCache = null;
		String type = BaseDataCtrlCacheMrg.getType4BaseDataFilter();
		baseDataFilterCache = BaseDataCtrlCacheMrg.getCache(type, key);
		return baseDataFilterCache;
	}
	
	public static void updateBaseDataFilter(String key, String baseDataIdsFilter) {
		String type = BaseDataCtrlCacheMrg.getType4BaseDataFilter();
		if (StringUtils.isEmpty(baseDataIdsFilter)) {
			BaseDataCtrlCacheMrg.loaded(type, key); // 防止缓存穿透标志
		}
		else {
			BaseDataCtrlCacheMrg.putCache(type, key, baseDataIdsFilter);
		}
	}
	
	/**
	 * 是否有基础资料的授权规则的缓存
	 * @param key
	 * @return
	 */
	public static boolean hasBaseDataUseRange(String key) {
		boolean baseDataUseRangeCacheFlag = false;
		String type = BaseDataCtrlCacheMrg.getType4BaseDataUseRange();
		String baseDataUseRangeCacheFlagStr = BaseDataCtrlCacheMrg.getCache(type, key);
		// Any other stored string, including "false", gives false unless isLoaded accepts it.
		if ("true".equals(baseDataUseRangeCacheFlagStr) || BaseDataCtrlCacheMrg.isLoaded(baseDataUseRangeCacheFlagStr)) {
			baseDataUseRangeCacheFlag = true;
		}
		else {
			baseDataUseRangeCacheFlag = false;
		}
		return baseDataUseRangeCacheFlag;
	}
	
	public static void updateBaseDataUseRange(String key, String baseDataUseRangeCacheFlag) {
		String type = BaseDataCtrlCacheMrg.getType4BaseDataUseRange();
		if (StringUtils.isEmpty(baseDataUseRangeCacheFlag)) {
			BaseDataCtrlCacheMrg.loaded(type, key); // 防止缓存穿透标志
		} else {
			BaseDataCtrlCacheMrg.putCache(type, key, baseDataUseRangeCacheFlag);
		}
	}
	
	/**
	 * 清空基础资料的授权缓存
	 * @param entityID
	 * @param orgID
	 */
	public static void clearBaseDataUseRange(String entityID, Long orgID) {
		// A null org id clears nothing; 0 clears every key with the entityID prefix; any other id
		// clears one key, for example entityID "E" and org 100 give "E100".
		if (orgID == null) {
			return;
		}
		else if (orgID == 0) {
			clearWithPrefixBaseDataUseRange(entityID);
			return;
		}
		
		String key = entityID + orgID;
		String type = BaseDataCtrlCacheMrg.getType4BaseDataUseRange();
		
		BaseDataCtrlCacheMrg.clearCache(type, key);
	}
	
	public static void clearBaseDataUseRange(String entityID, Set<Long> clearOrgSet) {
		
		// clearOrgSet must not be null because size() is called on it; a null element still adds a
		// key, such as "Enull".
		Set<String> keySet = new HashSet<>(clearOrgSet.size());
		for (Long orgID : clearOrgSet) {
			keySet.add(entityID + orgID);
		}
		
		String type = BaseDataCtrlCacheMrg.getType4BaseDataUseRange();
		// Skips the cache call when no keys were built.
		if (keySet.size() > 0) {
			BaseDataCtrlCacheMrg.clearCache(type, keySet.toArray(new String[0]));
		}
	}
	
	/**
	 * 清除基础资料的过滤缓存
	 * @param entityID
	 * @param clearOrgSet
	 */
	public static void clearBaseDataFilter(String entityID, Set<Long> clearOrgSet) {
		// 清除过滤过的基础资料ID集缓存
		Set<String> keySet = new HashSet<>(clearOrgSet.size());
		// Keys use the same entityID-plus-org form as the use-range cache, but are cleared under
		// the filter type.
		for (Long orgID : clearOrgSet) {
			keySet.add(entityID + orgID);
		}
		
		// 清除缓存
		String type = BaseDataCtrlCacheMrg.getType4BaseDataFilter();
		if (keySet.size() > 0) {
			BaseDataCtrlCacheMrg.clearCache(type, keySet.toArray(new String[0]));
		}
		
		// 清除数据实体对象缓存
		DynamicObjectType dt = (DynamicObjectType) EntityMetadataCache.getDataEntityType(entityID);
		// Runs even when clearOrgSet is empty, removing cached data entities of this entity's
		// DynamicObjectType through removeByDt.
		DataEntityCacheManager cacheManager = new DataEntityCacheManager(dt); 
		cacheManager.removeByDt();
	}
	
	/**
	 * 清除基础资料的授权缓存
	 * @param entityID
	 */
	public static void clearWithPrefixBaseDataUseRange(String entityID) {
		String type = BaseDataCtrlCacheMrg.getType4BaseDataUseRange();
		// Clears use-range keys by the entityID prefix, which covers entityID followed by any org
		// id.
		BaseDataCtrlCacheMrg.clearCacheWithPrefix(type, entityID);
	}
	
	/**
	 * 通过基础资料的标示得到数据源
	 * @param entityID
	 * @return
	 */
	private static DBRoute getDBRouteByEntityID(String entityID) {
		DBRoute dbRoute = null;
		
		// Resolves the entity's DB route key from its metadata and turns it into a DBRoute.
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityID);
		String dbRouteKey = entityType.getDBRouteKey();
		
		dbRoute = DBRoute.of(dbRouteKey);
		return dbRoute;
	}

}
