// Stand-in for the platform's script DebugCache: objects kept for one script debugging session, in memory.
package kd.bos.script.debug;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DebugCache {

	private static final Set<String> NAMES = Collections.newSetFromMap(new ConcurrentHashMap<>());

	private final Map<String, Object> values = new ConcurrentHashMap<>();

	public Object get(String name) {
		return values.get(name);
	}

	public void set(String name, Object value) {
		NAMES.add(name);
		values.put(name, value);
	}

	/** The names kept by any debugging session so far. */
	public static Set<String> names() {
		return Collections.unmodifiableSet(NAMES);
	}
}
