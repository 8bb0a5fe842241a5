// Stand-in for the platform's CacheLoader: makes the value of a cache entry that is not there yet.
package kd.bos.cache;

@FunctionalInterface
public interface CacheLoader<T> {

	T load();
}
