// Stand-in for the platform's SessionDAO: the attributes of one global session, kept in memory.
package kd.bos.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionDAO {

	private final Map<String, String> attributes = new ConcurrentHashMap<>();

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	/** A null value removes the attribute. */
	public void setAttribute(String key, String value) {
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
	}

	/** Removes every attribute whose key starts with the prefix. */
	public void removeByKeyPrefix(String keyPrefix) {
		attributes.keySet().removeIf(key -> key.startsWith(keyPrefix));
	}
}
