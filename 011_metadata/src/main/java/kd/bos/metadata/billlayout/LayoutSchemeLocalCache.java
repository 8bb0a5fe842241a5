package kd.bos.metadata.billlayout;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, in this node's memory, the layout schemes' field settings of each entity.
 */
public class LayoutSchemeLocalCache {

	private static final Map<String, EntityLayoutSchemeCacheInfos> CACHE = new ConcurrentHashMap<>();

	private LayoutSchemeLocalCache() {
	}

	public static EntityLayoutSchemeCacheInfos getEntityControlCacheInfos(String entityNumber) {
		return CACHE.get(entityNumber);
	}

	public static void putEntityControlCacheInfos(String entityNumber, EntityLayoutSchemeCacheInfos infos) {
		CACHE.put(entityNumber, infos);
	}

	public static void removeEntityControlCacheInfos(String entityNumber) {
		CACHE.remove(entityNumber);
	}

	/** Forgets the settings of every entity, as when a scheme is enabled or disabled. */
	public static void clear() {
		CACHE.clear();
	}
}
