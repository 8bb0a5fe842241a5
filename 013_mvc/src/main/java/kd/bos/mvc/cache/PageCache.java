/*
 * Keeps one page's string key-value state in a distributed cache region, with a local map that
 * answers every read. The constructor flushes any instance already held in the session for the
 * same page, loads the region into the local map, then registers itself in the session. Writes
 * update the local map and record the key in a changed or removed set; without batch mode they
 * also go straight to the cache, and with it they wait for saveChanges. Big objects use a second
 * region and bypass the local map and both sets.
 */
package kd.bos.mvc.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.form.IPageCache;
import kd.bos.mvc.SessionManager;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 基于分布式缓存的页面缓存封装。
 */
@KSObject
public class PageCache implements IPageCache {
    private String pageId;
    /**
     * Distributed region for this page, account id + ".pagecache." + pageId; each entry of the
     * page is a field in it, so release drops them all at once.
     */
    private String regionKey;
    /**
     * Local copy of the region, loaded by restore; get reads only from here, never from the
     * distributed cache.
     */
    private Map<String, String> cacheMap = new HashMap<String, String>(16);
    /**
     * Keys put since the last saveChanges; saveChanges writes their current local values and
     * clears the set.
     */
    private Set<String> changeSet = new HashSet<String>();
    /**
     * Keys removed since the last saveChanges; every put takes its key back out and every remove
     * takes it out of changeSet, so no key is in both sets.
     */
    private Set<String> removedKeys = new HashSet<String>();
    /**
     * When true, put and remove touch only local state and saveChanges does the writing; when
     * false each call writes through at once.
     */
    private boolean batchSave;

    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("form-pagecache");
    private static DistributeSessionlessCache cacheBO = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("form-pagecache-bigobject");
    /**
     * The one-argument constructor runs first, so restore and session registration happen while
     * batchSave is still false; restore only reads, so this does not matter.
     */
    public PageCache(String pageId, boolean batchSave) {
        this(pageId);
        this.batchSave = batchSave;
    }

    public PageCache(String pageId) {
        this.pageId = pageId;
        // An instance already held for the same page flushes its pending changes first, so the
        // restore below reads them back instead of losing them.
        IPageCache lp = SessionManager.getCurrent().getPageCacheInMemory(pageId);
        if (lp != null) {
           lp.saveChanges();
        }
        regionKey = CacheKeyUtil.getAcctId() + ".pagecache." + this.pageId;
        restore();
        // This registration is what a later construction for the same pageId finds and flushes.
        SessionManager.getCurrent().putPageCacheInMemory(this);
    }

    @Override
    public String getPageId() {
        return this.pageId;
    }

    public String getSessionId() {
        RequestContext context = RequestContext.get();
        return context.getGlobalSessionId();
    }
    
    /**
     * Checks the current account's region directly, without building an instance, so no restore or
     * session registration happens.
     */
    public static boolean existView(String pageId) {
    	String regionKey = CacheKeyUtil.getAcctId() + ".pagecache." + pageId;
    	return cache.contains(regionKey);
    }

    @Override
    @KSMethod
    public void put(String keyName, String value) {
        if (value == null) {
            remove(keyName);
        } else {
            // An equal value is skipped entirely: put("a","1") twice writes to the cache and marks
            // the key changed only once.
            if (!value.equals(cacheMap.get(keyName))) {
                commitCache(keyName, value);
                cacheMap.put(keyName, value);
                changeSet.add(keyName);
                removedKeys.remove(keyName);
            }
        }
    }

    /**
     * 提交到分布式缓存
     */
    private void commitCache(String keyName, final String value) {
        if (!batchSave) {
            cache.put(regionKey, keyName, value, CacheKeyUtil.getPageCacheKeyTimeout(), TimeUnit.SECONDS);
        }
    }

    /**
     * 同步删除分布式缓存
     */
    private void commitRemove(String keyName) {
        if (!batchSave) {
            cache.remove(regionKey, keyName);
        }
    }

    private void batchCommitCache(Map<String, String> values) {
        if (!batchSave) {
            cache.put(regionKey, values, CacheKeyUtil.getPageCacheKeyTimeout(), TimeUnit.SECONDS);        
        }
    }

    /**
     * Unlike the single-key put, values are not compared, so every key of the map is marked
     * changed.
     */
    @KSMethod
    @Override
	public void put(Map<String, String> values) {
    	batchCommitCache(values);      
        this.cacheMap.putAll(values);
        this.changeSet.addAll(values.keySet());
        this.removedKeys.removeAll(values.keySet());
	}

    @Override
    @KSMethod
    public String get(String keyName) {
        return cacheMap.get(keyName);
    }

    @Override
    @KSMethod
    public void remove(String keyName) {
        commitRemove(keyName);
        cacheMap.remove(keyName);
        changeSet.remove(keyName);
        removedKeys.add(keyName);
    }
    
    @KSMethod
    public void batchRemove(List<String> keyNames) {
        if(keyNames == null || keyNames.isEmpty()) {
            return;
        }
        batchCommitRemove(keyNames);
        removeEntries(keyNames);
        changeSet.removeAll(keyNames);
        removedKeys.addAll(keyNames);
    }

    private void removeEntries(List<String> removeKeys) {
        // Removal goes through the iterator, which is the allowed way to change a map's key set
        // while walking it.
        Iterator<String> iterator = this.cacheMap.keySet().iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            if(removeKeys.contains(key)) {
                iterator.remove();
                cacheMap.remove(key);
            } 
        }
    }

    private void batchCommitRemove(List<String> keyNames) {
        if (!batchSave) {
            cache.remove(regionKey, keyNames.toArray(new String[keyNames.size()]));            
        }
    }

    /**
     * Replaces the local map wholesale with the region's current content; changeSet and
     * removedKeys are left as they are.
     */
    private void restore() {
        cacheMap = cache.getAll(regionKey);
    }

    @Override
    public void saveChanges() {
        // The changed keys go out in one call with their current local values; without batch mode
        // they were already written one by one, so they are written again here.
        if (changeSet.size() > 0) {
            Map<String, String> changes = new HashMap<String, String>(16);
            for (String key : changeSet) {
                changes.put(key, cacheMap.get(key));
            }
            cache.put(regionKey, changes, CacheKeyUtil.getPageCacheKeyTimeout());
            changeSet.clear();
        }
        if (removedKeys.size() > 0) {
            String[] keys = removedKeys.toArray(new String[0]);            
            cache.remove(regionKey, keys);
            removedKeys.clear();
        }
    }

    /**
     * Deletes the page region and its ".bo" region; the local map becomes null until getAll
     * reloads it from the cache.
     */
    public void release() {
        cache.remove(regionKey);
        cacheBO.remove(regionKey + ".bo");
        cacheMap = null;
    }

    @Override
    public void expireAfter(int timeout) {
        cache.expireAfter(regionKey, timeout);        
    }

    /**
     * Returns the internal map itself, so edits made through it skip changeSet and saveChanges
     * never writes them.
     */
    public Map<String, String> getAll() {
        if (null == cacheMap) {
            cacheMap = cache.getAll(regionKey);
        }
        return cacheMap;
    }

    //注意，本方法是为大对象缓存用的，没有在缓存map更新，
    //如果需要缓存map同步更新，请用put方法
    public String getBigObject(String keyName) {
        // Big objects live in regionKey + ".bo" and are read and written on each call regardless
        // of batchSave.
        return cacheBO.get(regionKey + ".bo", keyName);
    }
    
  //注意，本方法是为大对象缓存用的，没有在缓存map更新，
  //如果需要缓存map同步更新，请用put方法
    public void putBigObject(String keyName, String value) {
        if (value == null) {
            removeBigObject(keyName);
        } else {
            cacheBO.put(regionKey + ".bo", keyName, value, CacheKeyUtil.getPageCacheKeyTimeout(), TimeUnit.SECONDS);
        }
    }
    
    //注意，本方法是为大对象缓存用的，没有在缓存map更新，
    //如果需要缓存map同步更新，请用remove方法
    public void removeBigObject(String keyName) {
        cacheBO.remove(regionKey + ".bo", keyName);
    }
}
