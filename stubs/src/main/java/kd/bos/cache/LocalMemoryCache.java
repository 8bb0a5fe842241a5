// Stand-in for the platform's LocalMemoryCache: an in-process cache of objects, with the timeout and size of its config.
package kd.bos.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalMemoryCache {

	private static class Entry {
		final Object value;
		final long expireAt;

		Entry(Object value, long expireAt) {
			this.value = value;
			this.expireAt = expireAt;
		}
	}

	private final int timeoutSeconds;
	private final int maxSize;
	private final Map<String, Entry> entries = new LinkedHashMap<>();

	public LocalMemoryCache(CacheConfigInfo config) {
		this.timeoutSeconds = config == null ? 0 : config.getTimeout();
		this.maxSize = config == null ? 0 : config.getMaxMemSize();
	}

	public synchronized Object get(String key) {
		Entry e = entries.get(key);
		if (e == null) {
			return null;
		}
		if (e.expireAt > 0 && e.expireAt <= System.currentTimeMillis()) {
			entries.remove(key);
			return null;
		}
		return e.value;
	}

	public synchronized void put(String key, Object value) {
		entries.remove(key);
		long expireAt = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : 0;
		entries.put(key, new Entry(value, expireAt));
		if (maxSize > 0 && entries.size() > maxSize) {
			Iterator<String> it = entries.keySet().iterator();
			it.next();
			it.remove();
		}
	}

	public synchronized void remove(String key) {
		entries.remove(key);
	}

	public synchronized void remove(String[] keys) {
		for (String key : keys) {
			entries.remove(key);
		}
	}

	public synchronized void clear() {
		entries.clear();
	}
}
