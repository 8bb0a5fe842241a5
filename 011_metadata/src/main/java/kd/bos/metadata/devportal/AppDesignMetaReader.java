/*
 * Loads design-time business application metadata and keeps two-way mappings between application
 * numbers and IDs. A lookup tries a per-account local memory cache first, then a distributed
 * cache, then a database query on the table chosen for the reader's app group. When that group is
 * not the default group (a gray group) and finds nothing, the lookup falls back to the default
 * table or reader group. A mapping that is found is stored in both directions, and the remove,
 * update and clean methods keep the two cache tiers in step. Keys built by getCacheKey embed
 * appGroup, so setAppGroup must be called before lookups for keys and tables to match that group.
 */
package kd.bos.metadata.devportal;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.mservice.runmode.RunModeService;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

/* 
* ClassName: AppDesignMetaReader 
*
* @Description: 业务应用信息-设计时读取器
*/
public class AppDesignMetaReader {

	/**
	 * Prefix for local-cache entries that map a number to an ID; the group and the number are
	 * appended by getCacheKey.
	 */
	private static final String APP_ID_BY_NUMBER = "AppIdByNumber";
	private static final String APP_METADATA = "AppMetadata";
	private static final String GET_APPID_BYNUMBER_CACHE = "GetAppIdByNumberCache";
	private static final String GET_NUMBER_BYID_CACHE = "GetAppNumberByIdCache";
	private static final String APP_NUMBER_BY_ID = "AppNumberById";

	private static final String T_META_BIZAPP = "T_META_BIZAPP";
	//应用数据缓存键前缀
	private static final String RUNTIME_APP_META_DATA_ = "Runtime-AppMetadata-";
	private static final String DESIGN_APP_META_DATA_ = "Design-AppMetadata-";
	
	/**
	 * Any non-blank value other than "defaultGroup" makes isGrayGroup true. The value also selects
	 * the table through AppGroupUtils and is part of every key built by getCacheKey.
	 */
	private String appGroup = "defaultGroup";

	public String getAppGroup() {
		return appGroup;
	}
	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}
	
	/**
	 * Same as the three-argument form with isBaseMeta set to false.
	 */
	public AppMetadata loadMeta(String id, boolean runtime) {
		return loadMeta(id,runtime,false);
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public AppMetadata loadMeta(String id, boolean runtime, boolean isBaseMeta) {
		// A value of at most 10 characters is treated as a possible app number and swapped for its
		// ID when a mapping exists. For example, "mybiz" becomes its FID, while a short string
		// with no mapping is kept as the ID.
		if (StringUtils.isNotBlank(id)&&id.length()<=10) {
			String realId=getAppIdByNumber(id);
			if(StringUtils.isNotBlank(realId)){
				id=realId;
			}
		}
		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignAppMeta.class);
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup(appGroup);
		AbstractMetadata meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
		// Only this local reader is switched to the default group for the retry; this.appGroup
		// itself stays unchanged.
		if (meta==null&&isGrayGroup()) {
			reader.setAppGroup("defaultGroup");
			meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
		}
		if (meta == null) {
			return null;
		}
		AppMetadata appMeta = (AppMetadata) meta;
		List<AppMenuElement> menuElements = appMeta.getAppMenus();
		// Sorts the list returned by getAppMenus in place, in ascending order of seq.
		Collections.sort(menuElements, new Comparator<AppMenuElement>() {
			@Override
			public int compare(AppMenuElement o1, AppMenuElement o2) {
				return o1.getSeq() - o2.getSeq();
			}
		});
		return appMeta;
	}

	/**
	 * A blank local value counts as a miss. Only non-blank IDs are stored locally, so an unknown
	 * number reaches the distributed cache or the database on every call.
	 */
	public String getAppIdByNumber(String number) {
		String key = getCacheKey(APP_ID_BY_NUMBER, number);
		LocalMemoryCache localCache = getLocalCache();
		String id = (String) localCache.get(key);
		if (StringUtils.isBlank(id)) {
			id = getCacheAppIdByNumber(number);
			if (StringUtils.isNotBlank(id)) {
				localCache.put(key, id);
			}
		}
		return id;
	}

	private String getCacheAppIdByNumber(String number) {
		if (StringUtils.isBlank(number)) {
			return null;
		}
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(APP_METADATA);
		String accountId = CacheKeyUtil.getAcctId();
		// The distributed cache is used as a map of maps: this key names one map per account and
		// group, and the number is the field within it.
		String key = getCacheKey(APP_METADATA + "-" + accountId, GET_APPID_BYNUMBER_CACHE);
		String id = cache.get(key, number);
		if (StringUtils.isBlank(id)) {
			String sql = String.format("select FID from %s where FNUMBER = ? ",
					AppGroupUtils.getAppGroupTableName(appGroup, T_META_BIZAPP));
			SqlParameter[] params = new SqlParameter[] { new SqlParameter(":FNUMBER", Types.VARCHAR, number) };
			
			ResultSetHandler<String> action = new ResultSetHandler<String>() {

				@Override
				public String handle(ResultSet rs) throws Exception {
					if (rs.next()) {
						return rs.getString("FID");
					}
					return null;
				}
			};
			id = DB.query(DBRoute.meta, sql, params, action);
			// A gray group that has no row of its own retries against the base T_META_BIZAPP table
			// with the same parameter.
			if (StringUtils.isBlank(id)&&isGrayGroup()) {
				sql = String.format("select FID from %s where FNUMBER = ? ",T_META_BIZAPP);
				id = DB.query(DBRoute.meta, sql, params, action);
			}
			// Both directions are stored, so a later getAppNumberById for this ID is served from
			// the distributed cache.
			if (StringUtils.isNotBlank(id)) {
				String key_numberbyid = getCacheKey(APP_METADATA + "-" + accountId, GET_NUMBER_BYID_CACHE);
				cache.put(key, number, id);
				cache.put(key_numberbyid, id, number);
			}
		}

		return id;
	}

	public String getAppNumberById(String id) {
		String key = getCacheKey(APP_NUMBER_BY_ID, id);
		LocalMemoryCache localCache = getLocalCache();
		String number = (String) localCache.get(key);
		if (StringUtils.isBlank(number)) {
			number = getCacheAppNumberById(id);
			if (StringUtils.isNotBlank(number)) {
				localCache.put(key, number);
			}
		}
		return number;
	}

	/**
	 * Unlike the number-to-ID path, a blank id is not rejected here; it goes through the cache and
	 * the query as given.
	 */
	private String getCacheAppNumberById(String id) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(APP_METADATA);
		String accountId = CacheKeyUtil.getAcctId();
		String key = getCacheKey(APP_METADATA + "-" + accountId, GET_NUMBER_BYID_CACHE);
		String number = cache.get(key, id);
		if (StringUtils.isBlank(number)) {
			number = queryAppNumberById(id, AppGroupUtils.getAppGroupTableName(appGroup, T_META_BIZAPP));
			// A number found only through the gray fallback query is returned without being
			// written to the distributed cache. getAppNumberById still stores it locally.
			if (StringUtils.isBlank(number)) {
				if (isGrayGroup()) {
					number=queryAppNumberById(id, T_META_BIZAPP);
				}
			}else {
				cache.put(key, id, number);
				String key_idbynumber = getCacheKey(APP_METADATA + "-" + accountId, GET_APPID_BYNUMBER_CACHE);
				cache.put(key_idbynumber, number, id);
			}
		}
		return number;
	}
	
	/**
	 * Builds a map from FID to Fnumber for every row whose FType is not '2', using only the
	 * group's table with no gray fallback. The map is empty when no rows match.
	 */
	public Map<String,String> getAllOriAppNumbers() {
		String tableName=AppGroupUtils.getAppGroupTableName(appGroup, T_META_BIZAPP);
		String sql = String.format("SELECT Fnumber,FID from %s WHERE FType != '2' ", tableName);
		ResultSetHandler<Map<String,String>> action = new ResultSetHandler<Map<String,String>>() {

			@Override
			public Map<String,String> handle(ResultSet rs) throws Exception {
				Map<String,String> numbersById = new HashMap<>(16);
				while (rs.next()) {
					numbersById.put(rs.getString("FID"),rs.getString("Fnumber"));
				}
				return numbersById;
			}
		};
		return DB.query(DBRoute.meta, sql, null, action);
	}
	
	public void removeAppNumberAndIdCache(String id, String number) {
		
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(APP_METADATA);
		String accountId = CacheKeyUtil.getAcctId();
		String key_numberbyid = getCacheKey(APP_METADATA + "-" + accountId, GET_NUMBER_BYID_CACHE);
		String key_idbynumber = getCacheKey(APP_METADATA + "-" + accountId, GET_APPID_BYNUMBER_CACHE);
		
		// When only one side is given, the other side is looked up first so that both directions
		// can be removed. That lookup may query the database and refill the caches just before
		// they are cleared below.
		if(StringUtils.isBlank(number)&&StringUtils.isNotBlank(id)) {
			number = getAppNumberById(id);
		}else if(StringUtils.isNotBlank(number)&&StringUtils.isBlank(id)) {
			id = getAppIdByNumber(number);
		}
		
		LocalMemoryCache localCache = getLocalCache();
		String key1 = getCacheKey(APP_ID_BY_NUMBER, number);
		String key2 = getCacheKey(APP_NUMBER_BY_ID, id);
		
		// Each side is removed only when it is known, so a call with both values blank removes
		// nothing.
		if(StringUtils.isNotBlank(id)) {
			cache.remove(key_numberbyid, id);
			localCache.remove(key2);
		}
		
		if(StringUtils.isNotBlank(number)) {
			cache.remove(key_idbynumber, number);
			localCache.remove(key1);
		}
	}

	public void cleanAllAppNumberAndIdCache() {
		
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(APP_METADATA);
		String accountId = CacheKeyUtil.getAcctId();
		String key_numberbyid = getCacheKey(APP_METADATA + "-" + accountId, GET_NUMBER_BYID_CACHE);
		String key_idbynumber = getCacheKey(APP_METADATA + "-" + accountId, GET_APPID_BYNUMBER_CACHE);
		
		// Drops the entire ID and number maps for this account and group. The local clear,
		// however, empties every entry in the account's "AppReader" cache, including entries for
		// other groups.
		cache.remove(key_numberbyid);
		cache.remove(key_idbynumber);
		
		LocalMemoryCache localCache = getLocalCache();
		localCache.clear();
	}
	
	public void updateAppNumberAndIdCache(String id, String number) {
		
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(APP_METADATA);
		String accountId = CacheKeyUtil.getAcctId();
		String key_numberbyid = getCacheKey(APP_METADATA + "-" + accountId, GET_NUMBER_BYID_CACHE);
		String key_idbynumber = getCacheKey(APP_METADATA + "-" + accountId, GET_APPID_BYNUMBER_CACHE);
		
		// Overwrites both directions in both tiers with no blank checks, so both arguments are
		// expected to be present.
		cache.put(key_numberbyid,id,number);
		cache.put(key_idbynumber,number,id);
		
		LocalMemoryCache localCache = getLocalCache();
		String key1 = getCacheKey(APP_ID_BY_NUMBER, number);
		String key2 = getCacheKey(APP_NUMBER_BY_ID, id);
		localCache.put(key1,id);
		localCache.put(key2,number);
	}
	
	/**
	 * 清除应用缓存
	 * @param appId 应用id
	 * @param appMasterId 应用聚合id
	 * @param appNumber 应用编码
	 */
	public void cleanAppCache(String appId, String appMasterId,String appNumber) {
		String accountId = CacheKeyUtil.getAcctId();
		// Runtime and design entries live as fields inside one map per account, keyed as prefix
		// plus account plus "-" plus the app or master ID.
		String prefixRuntime = RUNTIME_APP_META_DATA_ + accountId+"-";
		String prefixDesign = DESIGN_APP_META_DATA_ + accountId+"-";
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(APP_METADATA);
		String portalAllAppkey = RUNTIME_APP_META_DATA_ + accountId + "-portalapp"; //应用门户缓存键

		// Evicts this app's row from the ORM entity cache for T_META_BIZAPP, keyed by primary key.
		DataEntityCacheManager appCacheManager = new DataEntityCacheManager(T_META_BIZAPP);
		appCacheManager.removeByPrimaryKey(new Object[] { appId });

		//删除设计时缓存
		cache.remove(getCacheKey(APP_METADATA,accountId), prefixDesign+appId);
		//门户应用列表走的是运行时，需要清理
		cache.remove(getCacheKey(APP_METADATA,accountId), portalAllAppkey);
		// When appMasterId is present the runtime entry is removed under the master ID; otherwise
		// it is removed under appId.
		if(StringUtils.isNotEmpty(appMasterId)){
			//运行时缓存按聚合id存放
			cache.remove(getCacheKey(APP_METADATA,accountId), prefixRuntime+appMasterId);
		}else{
			cache.remove(getCacheKey(APP_METADATA,accountId), prefixRuntime+appId);
		}

		//清除应用权限缓存
		PermissionService permService = ServiceFactory.getService(PermissionService.class);
		// Permission data is cleared for all users, not only for this app.
		permService.clearAllUserAppCache();
		
		// The number-keyed metadata caches and the run-mode cache are cleared only when a number
		// is supplied.
		if(StringUtils.isNotEmpty(appNumber)) {
			// 删除应用缓存
			MetaCacheUtils.removeAppmetaDistributeCache(appNumber);
			AppMetadataCache.removeAppmetaLocalCache(appNumber);
			
			//清除运行模式缓存
			RunModeService runModeService = ServiceFactory.getService(RunModeService.class);
			runModeService.removeCache("all");
		}
		
        // Runs last so that a blank appNumber can still be resolved from appId before the mapping
        // entries are removed.
        removeAppNumberAndIdCache(appId,appNumber);

	}

	/**
	 * Returns FNUMBER from the first matching row, or null when no row matches.
	 */
	private String queryAppNumberById(String id, String tableName) {
		String sql = String.format("select FNUMBER from %s where FID = ? ", tableName);
		SqlParameter[] params = new SqlParameter[] { new SqlParameter(":FID", Types.VARCHAR, id) };
		
		ResultSetHandler<String> action = new ResultSetHandler<String>() {

			@Override
			public String handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					return rs.getString("FNUMBER");
				}
				return null;
			}
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

	/**
	 * For example, key "AppIdByNumber", group "defaultGroup" and number "abc" give
	 * "AppIdByNumber_defaultGroup_abc".
	 */
	private String getCacheKey(String key, String number) {
		return String.format("%s_%s_%s", key, appGroup, number);
	}

	/**
	 * Local cache scoped by account ID under the name "AppReader", configured with timeout 43200
	 * and max memory size 10000. A new config object is built on every call.
	 */
	private static LocalMemoryCache getLocalCache() {
		CacheConfigInfo info = new CacheConfigInfo();
		info.setTimeout(43200);
		info.setMaxMemSize(10000);
		return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(),
				"AppReader", info);
	}
	
    /**
     * A blank group is treated the same as the default group, so no fallback queries run for it.
     */
    private boolean isGrayGroup(){
    	return StringUtils.isNotBlank(appGroup)&&!"defaultGroup".equals(appGroup);
    }
}
