/*
 * Records, per account and root page, which page ids listen for timer-elapsed events, in the
 * shared "form-cache" distributed cache.
 */
package kd.bos.mvc;

import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;

class ListenTimerElapsedCache {

	private static final String TIMER_ELAPSED = ".TimerElapsed";
	
	private static DistributeSessionlessCache cache; 
	
	static {
		cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("form-cache");
	}
	
	public static void addTimerElapsedListener(String rootPageId, String pageId) {
		// The key is account id + ".TimerElapsed" + rootPageId. The pageId is stored as a field
		// under that key with the marker value "1".
		cache.put(CacheKeyUtil.getAcctId() + TIMER_ELAPSED + rootPageId, pageId, "1");
	}
	
	public static void removeTimerElapsedListener(String rootPageId, String pageId) {
		cache.remove(CacheKeyUtil.getAcctId() + TIMER_ELAPSED + rootPageId, pageId);
	}
	
	public static List<String> getTimerElapsedListener(String rootPageId) {
		return cache.getKeys(CacheKeyUtil.getAcctId() + TIMER_ELAPSED + rootPageId);
	}
	
	
}
