/*
 * Reads and writes string values in the distributed sessionless cache region "OpenAPI", which is
 * obtained once when the class loads. Keys take the form account id, "-kapi-", API id, "-" and
 * operation type, so account "100", API "a" and type "b" give "100-kapi-a-b". Every call needs a
 * current RequestContext.
 */
package kd.bos.web.api;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.redis.RedisSessionlessCache;
import kd.bos.context.RequestContext;

public class RedisCacheUtils {

    private static RedisSessionlessCache cache = (RedisSessionlessCache)CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("OpenAPI");

    public static void remove(String apiId, String operateType) {
        String cacheKey = getCacheKey(apiId, operateType);
        cache.remove(cacheKey);
    }

    static String get(String apiId, String operateType) {
        String cacheKey = getCacheKey(apiId, operateType);
        return cache.get(cacheKey);
    }

    static void put(String apiId, String operateType, String value) {
        String cacheKey = getCacheKey(apiId, operateType);
        cache.put(cacheKey, value);
    }

    private static String getCacheKey(String apiId, String operateType) {
        String cacheKeyPrefix = RequestContext.get().getAccountId() + "-kapi-";
        return cacheKeyPrefix + apiId + "-" + operateType;
    }
}
