// Stand-in for the platform's CacheFactory: hands out the in-memory caches, one per region.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.redis.RedisSessionlessCache;

public class CacheFactory {

	private static final String DEFAULT_REGION = "default";

	private static final CacheFactory COMMON = new CacheFactory();

	private final Map<String, DistributeSessionlessCache> distributeCaches = new ConcurrentHashMap<>();
	private final Map<String, LocalMemoryCache> localCaches = new ConcurrentHashMap<>();
	private final TempFileCache tempFileCache = new TempFileCache();

	public static CacheFactory getCommonCacheFactory() {
		return COMMON;
	}

	public DistributeSessionlessCache getDistributeSessionlessCache() {
		return getDistributeSessionlessCache(DEFAULT_REGION);
	}

	public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
		return distributeCaches.computeIfAbsent(region, k -> new RedisSessionlessCache());
	}

	/** The local cache of a region and type, made with the given config on first use. */
	public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo config) {
		return localCaches.computeIfAbsent(region + '.' + type, k -> new LocalMemoryCache(config));
	}

	public TempFileCache getTempFileCache() {
		return tempFileCache;
	}
}
