// Stand-in for the platform's ORM ObjectCache: data objects kept in memory by key for one use.
package kd.bos.orm.datamanager;

import java.util.HashMap;
import java.util.Map;

public class ObjectCache {

	private final Map<Object, Object> objects = new HashMap<>();

	private ObjectCache() {
	}

	public static ObjectCache create() {
		return new ObjectCache();
	}

	public Object get(Object key) {
		return objects.get(key);
	}

	public void put(Object key, Object value) {
		objects.put(key, value);
	}
}
