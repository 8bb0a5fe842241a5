package kd.bos.entity.botp.runtime;

/**
 * 规则表达式计算时的局部缓存：一个表达式上下文独用一个
 */
public class CRExpressionLocalCache {

	private final java.util.Map<String, Object> cacheVarValues = new java.util.concurrent.ConcurrentHashMap<>();

	/**
	 * The value cached under the key; null when none.
	 */
	public Object getCacheVarValue(String key) {
		return cacheVarValues.get(key);
	}

	public void putCacheVarValue(String key, Object value) {
		if (value == null) {
			cacheVarValues.remove(key);
			return;
		}
		cacheVarValues.put(key, value);
	}
}
