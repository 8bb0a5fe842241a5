// Stand-in for the platform's DistributeSessionlessCache: a shared cache of strings, hashes, lists and sets.
package kd.bos.cache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public interface DistributeSessionlessCache {

	String get(String key);

	void put(String key, String value);

	void put(String key, String value, int timeoutSeconds);

	void put(String key, String value, long timeout, TimeUnit unit);

	boolean contains(String key);

	void remove(String key);

	void remove(String[] keys);

	void expireAfter(String key, int timeoutSeconds);

	List<String> getKeysWithPrefix(String prefix);

	// hashes: a type holds fields with values

	String get(String type, String field);

	List<String> get(String type, String[] fields);

	void put(String type, String field, String value);

	void put(String type, String field, String value, int timeoutSeconds);

	void put(String type, String field, String value, long timeout, TimeUnit unit);

	void put(String type, Map<String, String> values);

	/** Puts the fields into the hash and lets the whole hash expire after the timeout. */
	void put(String type, Map<String, String> values, long timeout, TimeUnit unit);

	default void put(String type, Map<String, String> values, int timeoutSeconds) {
		put(type, values, timeoutSeconds, TimeUnit.SECONDS);
	}

	Map<String, String> getAll(String type);

	List<String> getKeys(String type);

	List<String> getKeysWithPrefix(String type, String prefix);

	void remove(String type, String field);

	void remove(String type, String[] fields);

	void removeType(String type);

	/** A binary field of a hash. */
	byte[] hget(String type, byte[] field);

	void hset(String type, byte[] field, byte[] value, Integer timeoutSeconds);

	// lists

	void addList(String key, String[] values);

	void addList(String key, String[] values, int timeoutSeconds);

	String[] getList(String key);

	String[] getList(String key, int start, int end);

	int getListLength(String key);

	String getListObject(String key, int index);

	void setListObject(String key, int index, String value);

	void insertList(String key, int index, String[] values);

	void removeListObject(String key, int index);

	void removeListObjects(String key, int start, int count);

	// sets

	void addToSet(String key, String... values);

	String[] getSetValues(String key);

	void removeSetValues(String key, String... values);
}
