// Stand-in for the platform's Redis-backed shared cache: keeps its strings, hashes, lists and sets in memory, with expiry.
package kd.bos.cache.redis;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.DistributeSessionlessCache;

public class RedisSessionlessCache implements DistributeSessionlessCache {

	private static class Entry {
		final Object data;
		long expireAt;

		Entry(Object data) {
			this.data = data;
		}

		boolean expired(long now) {
			return expireAt > 0 && expireAt <= now;
		}
	}

	private final Map<String, Entry> entries = new ConcurrentHashMap<>();

	private Entry entry(String key) {
		Entry e = entries.get(key);
		if (e != null && e.expired(System.currentTimeMillis())) {
			entries.remove(key, e);
			return null;
		}
		return e;
	}

	@SuppressWarnings("unchecked")
	private <T> T data(String key, Class<T> kind) {
		Entry e = entry(key);
		return e != null && kind.isInstance(e.data) ? (T) e.data : null;
	}

	@SuppressWarnings("unchecked")
	private synchronized Map<String, String> hash(String type) {
		Entry e = entry(type);
		if (e == null || !(e.data instanceof Map)) {
			e = new Entry(new LinkedHashMap<String, String>());
			entries.put(type, e);
		}
		return (Map<String, String>) e.data;
	}

	@SuppressWarnings("unchecked")
	private synchronized List<String> list(String key) {
		Entry e = entry(key);
		if (e == null || !(e.data instanceof List)) {
			e = new Entry(new ArrayList<String>());
			entries.put(key, e);
		}
		return (List<String>) e.data;
	}

	@SuppressWarnings("unchecked")
	private synchronized Set<String> set(String key) {
		Entry e = entry(key);
		if (e == null || !(e.data instanceof Set)) {
			e = new Entry(new LinkedHashSet<String>());
			entries.put(key, e);
		}
		return (Set<String>) e.data;
	}

	@Override
	public String get(String key) {
		return data(key, String.class);
	}

	@Override
	public void put(String key, String value) {
		entries.put(key, new Entry(value));
	}

	@Override
	public void put(String key, String value, int timeoutSeconds) {
		put(key, value);
		expireAfter(key, timeoutSeconds);
	}

	@Override
	public void put(String key, String value, long timeout, TimeUnit unit) {
		put(key, value, (int) unit.toSeconds(timeout));
	}

	@Override
	public boolean contains(String key) {
		return entry(key) != null;
	}

	@Override
	public void remove(String key) {
		entries.remove(key);
	}

	@Override
	public void remove(String[] keys) {
		for (String key : keys) {
			entries.remove(key);
		}
	}

	@Override
	public void expireAfter(String key, int timeoutSeconds) {
		Entry e = entry(key);
		if (e != null) {
			e.expireAt = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : 0;
		}
	}

	@Override
	public List<String> getKeysWithPrefix(String prefix) {
		List<String> keys = new ArrayList<>();
		for (String key : entries.keySet()) {
			if (key.startsWith(prefix) && entry(key) != null) {
				keys.add(key);
			}
		}
		return keys;
	}

	@Override
	public synchronized String get(String type, String field) {
		Map<?, ?> map = data(type, Map.class);
		return map == null ? null : (String) map.get(field);
	}

	@Override
	public synchronized List<String> get(String type, String[] fields) {
		List<String> values = new ArrayList<>(fields.length);
		for (String field : fields) {
			values.add(get(type, field));
		}
		return values;
	}

	@Override
	public synchronized void put(String type, String field, String value) {
		hash(type).put(field, value);
	}

	@Override
	public void put(String type, String field, String value, int timeoutSeconds) {
		put(type, field, value);
		expireAfter(type, timeoutSeconds);
	}

	@Override
	public void put(String type, String field, String value, long timeout, TimeUnit unit) {
		put(type, field, value, (int) unit.toSeconds(timeout));
	}

	@Override
	public synchronized void put(String type, Map<String, String> values) {
		hash(type).putAll(values);
	}

	@Override
	public void put(String type, Map<String, String> values, long timeout, TimeUnit unit) {
		put(type, values);
		expireAfter(type, (int) unit.toSeconds(timeout));
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized Map<String, String> getAll(String type) {
		Map<String, String> map = data(type, Map.class);
		return map == null ? new LinkedHashMap<>() : new LinkedHashMap<>(map);
	}

	@Override
	public synchronized List<String> getKeys(String type) {
		return new ArrayList<>(getAll(type).keySet());
	}

	@Override
	public synchronized List<String> getKeysWithPrefix(String type, String prefix) {
		List<String> keys = new ArrayList<>();
		for (String key : getKeys(type)) {
			if (key.startsWith(prefix)) {
				keys.add(key);
			}
		}
		return keys;
	}

	@Override
	public synchronized void remove(String type, String field) {
		Map<?, ?> map = data(type, Map.class);
		if (map != null) {
			map.remove(field);
		}
	}

	@Override
	public synchronized void remove(String type, String[] fields) {
		for (String field : fields) {
			remove(type, field);
		}
	}

	@Override
	public void removeType(String type) {
		entries.remove(type);
	}

	/** Binary fields and values are kept as ISO-8859-1 text, which holds every byte as it is. */
	@Override
	public byte[] hget(String type, byte[] field) {
		String value = get(type, new String(field, StandardCharsets.ISO_8859_1));
		return value == null ? null : value.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Override
	public void hset(String type, byte[] field, byte[] value, Integer timeoutSeconds) {
		put(type, new String(field, StandardCharsets.ISO_8859_1), new String(value, StandardCharsets.ISO_8859_1),
				timeoutSeconds == null ? 0 : timeoutSeconds);
	}

	@Override
	public synchronized void addList(String key, String[] values) {
		list(key).addAll(Arrays.asList(values));
	}

	@Override
	public void addList(String key, String[] values, int timeoutSeconds) {
		addList(key, values);
		expireAfter(key, timeoutSeconds);
	}

	@Override
	public synchronized String[] getList(String key) {
		List<?> list = data(key, List.class);
		return list == null ? new String[0] : list.toArray(new String[0]);
	}

	@Override
	public synchronized String[] getList(String key, int start, int count) {
		String[] all = getList(key);
		int from = Math.max(0, Math.min(start, all.length));
		int to = Math.max(from, Math.min(from + count, all.length));
		return Arrays.copyOfRange(all, from, to);
	}

	@Override
	public synchronized int getListLength(String key) {
		List<?> list = data(key, List.class);
		return list == null ? 0 : list.size();
	}

	@Override
	public synchronized String getListObject(String key, int index) {
		List<?> list = data(key, List.class);
		return list == null || index < 0 || index >= list.size() ? null : (String) list.get(index);
	}

	@Override
	public synchronized void setListObject(String key, int index, String value) {
		list(key).set(index, value);
	}

	@Override
	public synchronized void insertList(String key, int index, String[] values) {
		list(key).addAll(index, Arrays.asList(values));
	}

	@Override
	public synchronized void removeListObject(String key, int index) {
		List<?> list = data(key, List.class);
		if (list != null && index >= 0 && index < list.size()) {
			list.remove(index);
		}
	}

	@Override
	public synchronized void removeListObjects(String key, int start, int count) {
		List<?> list = data(key, List.class);
		if (list != null) {
			int from = Math.max(0, Math.min(start, list.size()));
			int to = Math.max(from, Math.min(from + count, list.size()));
			list.subList(from, to).clear();
		}
	}

	@Override
	public synchronized void addToSet(String key, String... values) {
		set(key).addAll(Arrays.asList(values));
	}

	@Override
	public synchronized String[] getSetValues(String key) {
		Set<?> set = data(key, Set.class);
		return set == null ? new String[0] : set.toArray(new String[0]);
	}

	@Override
	public synchronized void removeSetValues(String key, String... values) {
		Set<?> set = data(key, Set.class);
		if (set != null) {
			set.removeAll(Arrays.asList(values));
		}
	}
}
