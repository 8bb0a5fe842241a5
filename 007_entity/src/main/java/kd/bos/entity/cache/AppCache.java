/*
 * Hands out one in-memory cache per account and app id, created on first request and kept in a
 * static map for the life of the process. Values are stored serialized to Base64, so every get
 * deserializes a fresh copy, and changes to a returned object do not reach the cache.
 */
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * 应用级缓存的入口：按账套和应用取得缓存，缓存内容保存在内存中
 */
public class AppCache {

	private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

	private AppCache() {
	}

	/**
	 * 取得当前账套下指定应用的缓存
	 * 
	 * @param appId 应用标识
	 */
	public static IAppCache get(String appId) {
		// Key example: account "100" and app "fi" give "100.fi"; without a request context the
		// account is "", so the key is ".fi".
		String key = CacheKeyUtil.getAcctId() + "." + appId;
		// computeIfAbsent ensures that concurrent first calls for the same key get the same cache
		// instance.
		return CACHES.computeIfAbsent(key, k -> new MemoryAppCache());
	}

	/** Keeps each value serialized, as a shared cache does: each reader gets its own copy of what was put. */
	private static class MemoryAppCache implements IAppCache {
		private final Map<String, String> values = new ConcurrentHashMap<>();

		@Override
		public void put(String key, Object value) {
			// Putting null removes the key, so a later get returns null.
			if (value == null) {
				values.remove(key);
			} else {
				values.put(key, SerializationUtils.serializeToBase64(value));
			}
		}

		@Override
		public <T> T get(String key, Class<T> type) {
			Object value = SerializationUtils.deSerializeFromBase64(values.get(key));
			// A stored value of another type yields null rather than a ClassCastException.
			return type.isInstance(value) ? type.cast(value) : null;
		}

		@Override
		public void remove(String key) {
			values.remove(key);
		}

		@Override
		public void clear() {
			values.clear();
		}
	}
}
