// Stand-in for the platform's CacheConfigInfo: the settings of a local memory cache (timeout, sizes).
package kd.bos.cache;

public class CacheConfigInfo {

	private int timeout;
	private int maxMemSize;
	private int maxItemSize;

	/** Seconds an entry lives after it is put; 0 keeps it. */
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** The most entries the cache keeps; 0 for no limit. */
	public int getMaxMemSize() {
		return maxMemSize;
	}

	public void setMaxMemSize(int maxMemSize) {
		this.maxMemSize = maxMemSize;
	}

	public int getMaxItemSize() {
		return maxItemSize;
	}

	public void setMaxItemSize(int maxItemSize) {
		this.maxItemSize = maxItemSize;
	}
}
