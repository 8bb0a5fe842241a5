/*
 * Key-value store for one account and one app id, as returned by AppCache.get.
 */
package kd.bos.entity.cache;

/**
 * 应用级缓存：同一账套、同一应用的页面共享的键值
 */
public interface IAppCache {

	void put(String key, Object value);

	<T> T get(String key, Class<T> type);

	void remove(String key);

	void clear();
}
