/*
 * Keeps per-tenant local memory caches, each found by the region name "OpenAPI" plus the current
 * account id and a type name, and uses them to hold generic values and to decide whether a
 * third-party app may call an API service. open3rdappsApiCanUsed first records, once per cache
 * lifetime, whether the anonymous login system property is on, and if so seeds the guest-allowed
 * service ids from OpenApiUtils. It then loads the app record and caches either an allow-all flag
 * or one entry per permitted service id, so later calls can answer without reloading. Every cache
 * access needs a current RequestContext to supply the account id.
 */
package kd.bos.web.api;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * <p>
 * 说明：本地内存缓存，缓存8小时，最大容量10万
 *
 */
public class OpenApiLocalCache {

    /**
     * 日志
     */
    private static Log log = LogFactory.getLog(OpenApiLocalCache.class);

    /**
     * 默认过期时长：8小时
     */
    private static final int CACHE_TIME_OUT = 28800;
    /**
     * 默认容量最大值：10万
     */
    private static final int CACHE_MAX_ITEM_SIZE = 100000;
    /**
     * 默认缓存最大内存
     */
    private static final int CACHE_MAX_MEM_SIZE = 300;
    /**
     * 默认区域名称
     */
    private static final String REGION = "OpenAPI";

    private static final String OPEN3RDAPPSAPITYPE = "Open3rdAppsApi";
    private static final String ALLOWGUESTTYPE = "AllowGuestApi";
    private static final String OPENAPISERVICE = "OpenApiService";
    private static final String OPEN3RDAPPSAPIFORMID = "open_3rdapps_new";
    private static final String ALLOWALLAPI = "allowallapi";
    private static final String LOGIN_API_SUPPORT_ANONYMOUS = "login_api_support_anonymous";
    /**
     * 获得缓存实现
     */
    private static LocalMemoryCache getLocalMemoryCache(String type) {
        // Each call builds a new config and asks the factory again for the cache, so no cache
        // reference is held in a field and each lookup goes to the current tenant's cache.
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(CACHE_TIME_OUT);
        info.setMaxItemSize(CACHE_MAX_ITEM_SIZE);
        info.setMaxMemSize(CACHE_MAX_MEM_SIZE);
        //不同租户之间的OpenApi缓存隔离，避免key冲突
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(REGION.concat(RequestContext.get().getAccountId()), type, info);
    }

    /**
     * 检查缓存是否存在
     *
     * @param key 缓存key
     * @return 是否存在
     */
    public static boolean checkIsInCache(String key) {
        // Only a non-null stored value counts as present; setCacheByKey never stores null.
        Object object = getLocalMemoryCache(OPENAPISERVICE).get(key);
        if (object == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取缓存
     *
     * @param key 缓存key
     * @return object
     */
    public static Object getCacheByKey(String key) {
        return getLocalMemoryCache(OPENAPISERVICE).get(key);
    }

    /**
     * 设置缓存
     *
     * @param key    缓存key
     * @param object 缓存对象
     * @return 是否设置成功
     */
    public static boolean setCacheByKey(String key, Object object) {
        boolean setSuccess = false;
        // An empty or null key, or a null object, stores nothing, leaves any existing entry in
        // place and returns false.
        if (StringUtils.isNotEmpty(key) && null != object) {
            getLocalMemoryCache(OPENAPISERVICE).remove(key);
            getLocalMemoryCache(OPENAPISERVICE).put(key, object);
            setSuccess = true;
        }
        return setSuccess;
    }

    /**
     * Decision order: a null service id or a blank app id allows the call, then the guest list,
     * then the app's allow-all flag, then the app's own service list.
     */
    protected static boolean open3rdappsApiCanUsed(String api3rdAppId, String apiserviceId) {
        if (apiserviceId == null) return true;
        // The literal text "null" is treated the same as a missing app id.
        if (api3rdAppId == null || api3rdAppId.isEmpty() || "null".equals(api3rdAppId)) {
            log.info(String.format("WebApi_log open3rdappsApiCanUsed_1 return true api3rdAppId:%s", api3rdAppId));
            return true;
        } else {
            // The flag is stored as 1 or 0 on the first check, so a later change to the system
            // property is not seen until that entry leaves the cache.
            if (null == getLocalMemoryCache(ALLOWGUESTTYPE).get(LOGIN_API_SUPPORT_ANONYMOUS)) {
                String login_api_support_anonymous = System.getProperty(LOGIN_API_SUPPORT_ANONYMOUS);
                if (null != login_api_support_anonymous && "true".equals(login_api_support_anonymous)) {
                    getLocalMemoryCache(ALLOWGUESTTYPE).put(LOGIN_API_SUPPORT_ANONYMOUS, 1);
                    // Guest service ids go into the same cache as the flag, so the lookup below
                    // can test the flag and the service id in one cache.
                    for (String allowGuestApi : OpenApiUtils.getAllowGuestApis()) {
                        getLocalMemoryCache(ALLOWGUESTTYPE).put(allowGuestApi, 1);
                    }
                } else {
                    getLocalMemoryCache(ALLOWGUESTTYPE).put(LOGIN_API_SUPPORT_ANONYMOUS, 0);
                }
            }
            // A guest-allowed service passes for any app, with no app record loaded.
            if (getLocalMemoryCache(ALLOWGUESTTYPE).get(LOGIN_API_SUPPORT_ANONYMOUS).equals(1) && null != getLocalMemoryCache(ALLOWGUESTTYPE).get(apiserviceId)) {
                log.info(String.format("WebApi_log open3rdappsApiCanUsed_2 return true getLocalMemoryCache(%s).get(%s)", ALLOWGUESTTYPE, apiserviceId));
                return true;
            }
            // A null service id already returned true above, so only an empty string reaches the
            // false result here.
            if (apiserviceId == null || apiserviceId.isEmpty()) {
                log.info(String.format("WebApi_log open3rdappsApiCanUsed_3 return false api3rdAppId:%s apiserviceId:%s", api3rdAppId, apiserviceId));
                return false;
            }
            // For app id "A1" the flag key is "A1allowallapi", and a permitted service "S9" gets
            // the key "A1S9".
            String key = api3rdAppId.concat(ALLOWALLAPI);
            if (null == getLocalMemoryCache(OPEN3RDAPPSAPITYPE).get(key)) {
                // When the record is missing, nothing is cached, so the next call tries the load
                // again.
                DynamicObject open3rdapps = BusinessDataServiceHelper.loadSingle(api3rdAppId, OPEN3RDAPPSAPIFORMID);
                if (open3rdapps == null) {
                    log.info(String.format("WebApi_log open3rdappsApiCanUsed_4 open3rdapps == null return false key:%s", key));
                    return false;
                }
                boolean allowallapi = open3rdapps.getBoolean(ALLOWALLAPI);
                if (allowallapi) {
                    getLocalMemoryCache(OPEN3RDAPPSAPITYPE).put(key, 1);
                    log.info(String.format("WebApi_log open3rdappsApiCanUsed_5 setLocalMemoryCache allowallapi return true key:%s", key));
                    return true;
                } else {
                    // The flag is cached as 0, and only listed services get an entry of 1; an
                    // unlisted service has no entry, so the check below gives false.
                    getLocalMemoryCache(OPEN3RDAPPSAPITYPE).put(key, 0);
                    DynamicObjectCollection apiserviceIds = open3rdapps.getDynamicObjectCollection("entryentity");
                    for (DynamicObject obj : apiserviceIds) {
                        String tempapiserviceId = obj.getString("apiservice.id");
                        if (tempapiserviceId != null) {
                            String tempKey = api3rdAppId.concat(tempapiserviceId);
                            getLocalMemoryCache(OPEN3RDAPPSAPITYPE).put(tempKey, 1);
                        }
                    }
                    String currentkey = api3rdAppId.concat(apiserviceId);
                    log.info(String.format("WebApi_log open3rdappsApiCanUsed_6 set_getLocalMemoryCache not allowallapi return getLocalMemoryCache currentkey:%s ", currentkey));
                    return null != getLocalMemoryCache(OPEN3RDAPPSAPITYPE).get(currentkey) && getLocalMemoryCache(OPEN3RDAPPSAPITYPE).get(currentkey).equals(1);
                }
            }
            // On a cache hit no record is loaded; if the flag is 0 and the per-service entry is
            // absent, the result is false.
            if (getLocalMemoryCache(OPEN3RDAPPSAPITYPE).get(key).equals(1)) {
                log.info(String.format("WebApi_log open3rdappsApiCanUsed_7 getLocalMemoryCache return true key:%s ", key));
                return true;
            } else {
                key = api3rdAppId.concat(apiserviceId);
                log.info(String.format("WebApi_log open3rdappsApiCanUsed_8 getLocalMemoryCache return getLocalMemoryCache key:%s ", key));
                return null != getLocalMemoryCache(OPEN3RDAPPSAPITYPE).get(key) && getLocalMemoryCache(OPEN3RDAPPSAPITYPE).get(key).equals(1);
            }
        }
    }
}
