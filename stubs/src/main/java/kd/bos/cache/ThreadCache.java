// Stand-in for the platform's ThreadCache: values kept for the current request on the current thread.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class ThreadCache {

	private static class Scope {
		final RequestContext owner;
		final Map<String, Object> values = new HashMap<>();

		Scope(RequestContext owner) {
			this.owner = owner;
		}
	}

	private static final ThreadLocal<Scope> SCOPE = new ThreadLocal<>();

	private ThreadCache() {
	}

	/** The value under the key, made by the loader on first use; a new request context on the thread starts afresh. */
	@SuppressWarnings("unchecked")
	public static <T> T get(String key, CacheLoader<T> loader) {
		RequestContext rc = RequestContext.get();
		Scope scope = SCOPE.get();
		if (scope == null || scope.owner != rc) {
			scope = new Scope(rc);
			SCOPE.set(scope);
		}
		if (scope.values.containsKey(key)) {
			return (T) scope.values.get(key);
		}
		T value = loader.load();
		scope.values.put(key, value);
		return value;
	}
}
