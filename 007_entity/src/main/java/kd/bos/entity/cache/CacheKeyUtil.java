/*
 * Supplies the account part of cache keys and the page cache timeout. The timeout is read from a
 * JVM system property.
 */
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

/**
 * 缓存键的公共部分：当前账套，及页面缓存的有效期
 */
public class CacheKeyUtil {

	/**
	 * 页面缓存有效期（秒）的系统参数，默认2小时
	 */
	private static final String PAGE_CACHE_TIMEOUT = "bos.pagecache.timeout";
	private static final int DEFAULT_PAGE_CACHE_TIMEOUT = 7200;

	private CacheKeyUtil() {
	}

	/**
	 * 当前请求的账套ID，没有请求上下文时为空串
	 */
	public static String getAcctId() {
		RequestContext rc = RequestContext.get();
		// Returning "" instead of null keeps keys such as the one built in AppCache free of the
		// text "null".
		if (rc == null || rc.getAccountId() == null) {
			return "";
		}
		return rc.getAccountId();
	}

	/**
	 * 页面缓存的有效期（秒）
	 */
	public static int getPageCacheKeyTimeout() {
		// Integer.getInteger falls back to 7200 seconds when the property is absent or not a
		// number.
		return Integer.getInteger(PAGE_CACHE_TIMEOUT, DEFAULT_PAGE_CACHE_TIMEOUT);
	}
}
