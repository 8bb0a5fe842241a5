// Stand-in for the platform's script DebugManager: one DebugCache per debugging session id.
package kd.bos.script.debug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DebugManager {

	private static final Map<String, DebugCache> CACHES = new ConcurrentHashMap<>();

	private DebugManager() {
	}

	public static DebugCache getDebugCache(String debugId) {
		return CACHES.computeIfAbsent(debugId, id -> new DebugCache());
	}
}
