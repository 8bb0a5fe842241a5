/*
 * Resolves business application ids and numbers against each other and loads application metadata
 * by either one. A lookup goes first to a per-account local memory cache, then to the distributed
 * "AppMetadata" cache, then to the T_META_BIZAPP table. Every cache key carries the current app
 * group, so groups keep separate entries. In a gray group, a miss in the group's own table or
 * metadata falls back to the default group. The update, remove and clean methods keep both
 * directions of the id-number mapping in step across both cache tiers.
 */
package kd.bos.metadata.devportal;

import java.sql.ResultSet;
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
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataReader;

public class AppReader {

    private static final String APP_ID_BY_NUMBER = "AppIdByNumber";
    private static final String APP_METADATA = "AppMetadata";
    private static final String GET_APPID_BYNUMBER_CACHE = "GetAppIdByNumberCache";
    private static final String GET_NUMBER_BYID_CACHE = "GetAppNumberByIdCache";

    private static final String APP_NUMBER_BY_ID = "AppNumberById";

    private static final String T_META_BIZAPP = "T_META_BIZAPP";
    /**
     * The cache is fetched on each use rather than held in a field, so it belongs to whichever
     * account is current at call time. It holds at most 10000 entries, with a timeout of 12 * 3600
     * = 43200.
     */
    private static LocalMemoryCache getLocalCache() {
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(12 * 3600);
        info.setMaxMemSize(10000);
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(
            CacheKeyUtil.getAcctId(), "AppReader", info);
    }

    public static AppMetadata loadMeta(String id, boolean runtime) {
        return loadMeta(id, runtime, false);
    }

    public static AppMetadata loadMeta(String id, boolean runtime, boolean isBaseMeta) {
        // A non-blank value of at most 10 characters may be an app number, so it is first resolved
        // to an id. If nothing matches, the value is used unchanged as an id; for example "abc"
        // with no matching number is read as id "abc".
        if (StringUtils.isNotBlank(id) && id.length() <= 10) {
            String realId = getAppIdByNumber(id);
            if (StringUtils.isNotBlank(realId)) {
                id = realId;
            }
        }

        IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignAppMeta.class);
        MetadataReader reader = new MetadataReader();
        reader.setAppGroup(AppGroupUtils.getCurrentAppGroup());
        AbstractMetadata meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
        // A gray group may lack its own copy, so the read is retried against "defaultGroup" on the
        // same reader.
        if (meta == null && AppGroupUtils.isGrayGroup()) {
            reader.setAppGroup("defaultGroup");
            meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
        }
        if (meta == null) {
            return null;
        }
        AppMetadata appMeta = (AppMetadata)meta;
        List<AppMenuElement> menuElements = appMeta.getAppMenus();
        // Sorts the list returned by getAppMenus in place, ascending by seq.
        Collections.sort(menuElements, new Comparator<AppMenuElement>() {
            public int compare(AppMenuElement o1, AppMenuElement o2) {
                return o1.getSeq() - o2.getSeq();
            }
        });

        return appMeta;
    }

    public static String getAppIdByNumber(String number) {
        String key = getCacheKey(APP_ID_BY_NUMBER, number);
        LocalMemoryCache localCache = getLocalCache();
        String id = (String)localCache.get(key);
        // Only non-blank ids are stored locally, so an unknown number goes back to the distributed
        // cache and the database on every call.
        if (StringUtils.isBlank(id)) {
            id = getCacheAppIdByNumber(number);
            if (StringUtils.isNotBlank(id)) {
                localCache.put(key, id);
            }
        }
        return id;
    }

    private static String getCacheAppIdByNumber(String number) {
        if (StringUtils.isBlank(number)) {
            return null;
        }
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_METADATA);
        String accountId = CacheKeyUtil.getAcctId();
        // The distributed entry is one hash per account and group, keyed like
        // "AppMetadata-<acct>_<group>_GetAppIdByNumberCache", with the number as the field inside
        // it.
        String key = getCacheKey(APP_METADATA + '-' + accountId, GET_APPID_BYNUMBER_CACHE);
        String id = cache.get(key, number);
        if (StringUtils.isBlank(id)) {
            String sql = String.format("select FID from %s where FNUMBER = ? ",
                AppGroupUtils.getCurrentAppGroupTableName(T_META_BIZAPP));

            SqlParameter[] params = new SqlParameter[1];
            params[0] = new SqlParameter(":FNUMBER", java.sql.Types.VARCHAR, number);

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
            // A gray group falls back to the base table when its own table has no row, reusing the
            // same parameter and handler.
            if (StringUtils.isBlank(id) && AppGroupUtils.isGrayGroup()) {
                sql = String.format("select FID from %s where FNUMBER = ? ", T_META_BIZAPP);
                id = DB.query(DBRoute.meta, sql, params, action);
            }
            // A hit fills both the number-to-id and the id-to-number hashes, so a later reverse
            // lookup is served from cache.
            if (StringUtils.isNotBlank(id)) {
                String key_numberbyid = getCacheKey(APP_METADATA + '-' + accountId, GET_NUMBER_BYID_CACHE);
                cache.put(key, number, id);
                cache.put(key_numberbyid, id, number);
            }
        }
        return id;
    }

    public static String getAppNumberById(String id) {
        String key = getCacheKey(APP_NUMBER_BY_ID, id);
        LocalMemoryCache localCache = getLocalCache();
        String number = (String)localCache.get(key);
        if (StringUtils.isBlank(number)) {
            number = getCacheAppNumberById(id);
            if (StringUtils.isNotBlank(number)) {
                localCache.put(key, number);
            }
        }
        return number;
    }

    private static String getCacheAppNumberById(String id) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_METADATA);
        String accountId = CacheKeyUtil.getAcctId();
        String key = getCacheKey(APP_METADATA + '-' + accountId, GET_NUMBER_BYID_CACHE);
        String number = cache.get(key, id);
        // A hit in the current group's table is cached in both directions. A number found only
        // through the defaultGroup fallback is returned but is not written to either hash.
        if (StringUtils.isBlank(number)) {
            String appGroup = AppGroupUtils.getCurrentAppGroup();
            number = queryAppNumberById(appGroup, id);
            if (StringUtils.isBlank(number)) {
                if (AppGroupUtils.isGrayGroup()) {
                    number = queryAppNumberById("defaultGroup", id);
                }
            } else {
                cache.put(key, id, number);
                String key_idbynumber = getCacheKey(APP_METADATA + '-' + accountId, GET_APPID_BYNUMBER_CACHE);
                cache.put(key_idbynumber, number, id);
            }
        }
        return number;
    }

    private static String queryAppNumberById(String appGroup, String id) {
        // The table is chosen from the given group rather than the current one, which lets the
        // caller query "defaultGroup" explicitly. Returns the FNUMBER of the first row, or null
        // when there is none.
        String sql = String.format("select FNUMBER from %s where FID = ? ", AppGroupUtils.getAppGroupTableName(appGroup, T_META_BIZAPP));

        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FID", java.sql.Types.VARCHAR, id);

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
     * Writes the pair in both directions into both tiers and overwrites any earlier values.
     */
    public static void updateAppNumberAndIdCache(String id, String number) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_METADATA);
        String accountId = CacheKeyUtil.getAcctId();
        String key_numberbyid = getCacheKey(APP_METADATA + '-' + accountId, GET_NUMBER_BYID_CACHE);
        String key_idbynumber = getCacheKey(APP_METADATA + '-' + accountId, GET_APPID_BYNUMBER_CACHE);
        cache.put(key_numberbyid, id, number);
        cache.put(key_idbynumber, number, id);
        LocalMemoryCache localCache = getLocalCache();
        String key1 = getCacheKey(APP_ID_BY_NUMBER, number);
        String key2 = getCacheKey(APP_NUMBER_BY_ID, id);
        localCache.put(key1, id);
        localCache.put(key2, number);
    }

    public static void removeAppNumberAndIdCache(String id, String number) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_METADATA);
        String accountId = CacheKeyUtil.getAcctId();
        String key_numberbyid = getCacheKey(APP_METADATA + '-' + accountId, GET_NUMBER_BYID_CACHE);
        String key_idbynumber = getCacheKey(APP_METADATA + '-' + accountId, GET_APPID_BYNUMBER_CACHE);
        // When only one side is given, the other is resolved first so that both directions can be
        // dropped. For example, id "X" with a blank number looks up X's number, which may reload
        // the caches just before the entries are removed.
        if (StringUtils.isBlank(number) && StringUtils.isNotBlank(id)) {
            number = getAppNumberById(id);
        } else if (StringUtils.isNotBlank(number) && StringUtils.isBlank(id)) {
            id = getAppIdByNumber(number);
        }
        LocalMemoryCache localCache = getLocalCache();
        String key1 = getCacheKey(APP_ID_BY_NUMBER, number);
        String key2 = getCacheKey(APP_NUMBER_BY_ID, id);
        // Each side is removed only if it is non-blank, so when one side cannot be resolved, only
        // the given side's entries go.
        if (StringUtils.isNotBlank(id)) {
            cache.remove(key_numberbyid, id);
            localCache.remove(key2);
        }
        if (StringUtils.isNotBlank(number)) {
            cache.remove(key_idbynumber, number);
            localCache.remove(key1);
        }
    }

    public static void cleanAllAppNumberAndIdCache() {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_METADATA);
        String accountId = CacheKeyUtil.getAcctId();
        String key_numberbyid = getCacheKey(APP_METADATA + '-' + accountId, GET_NUMBER_BYID_CACHE);
        String key_idbynumber = getCacheKey(APP_METADATA + '-' + accountId, GET_APPID_BYNUMBER_CACHE);
        // Drops both whole hashes for the current account and group. It then clears the account's
        // entire local cache, including entries for other groups.
        cache.remove(key_numberbyid);
        cache.remove(key_idbynumber);
        LocalMemoryCache localCache = getLocalCache();
        localCache.clear();
    }

    public static Map<String, String> getAllOriAppNumbers() {
        // Maps FID to Fnumber for each row of the current group's table whose FType is not '2'.
        // There is no gray fallback and no caching, and a table with no such rows gives an empty
        // map.
        String sql = String.format("SELECT Fnumber,FID from %s WHERE FType != '2' ",
            AppGroupUtils.getCurrentAppGroupTableName(T_META_BIZAPP));
        ResultSetHandler<Map<String, String>> action = new ResultSetHandler<Map<String, String>>() {
            @Override
            public Map<String, String> handle(ResultSet rs) throws Exception {
                Map<String, String> list = new HashMap<>(16);
                while (rs.next()) {
                    list.put(rs.getString("FID"), rs.getString("Fnumber"));
                }
                return list;
            }
        };
        return DB.query(DBRoute.meta, sql, null, action);
    }
    
    /**
     * Joins the prefix, the current app group and the value with underscores. For example,
     * ("AppIdByNumber", "abc") in group "defaultGroup" gives "AppIdByNumber_defaultGroup_abc", and
     * a null value appears as "null".
     */
    private static String getCacheKey(String key, String number) {
        String appGroup = AppGroupUtils.getCurrentAppGroup();
        return String.format("%s_%s_%s", key, appGroup, number);
    }

}
