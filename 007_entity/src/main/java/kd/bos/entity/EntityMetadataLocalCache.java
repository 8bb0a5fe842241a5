/*
 * Keeps runtime entity metadata in a process-local memory cache region named "EntityMetadata" for
 * the current account. Keys are built from an entity or form number plus a RuntimeMetaType value,
 * prefixed by the current app group unless that group is blank or "defaultGroup". Most getters and
 * putters map one key to one object. Table definitions and operations are held as nested
 * ConcurrentHashMaps keyed by a lowercased sub key, and base data field filters sit in a per-form
 * map. A miss yields null and leaves loading to the caller, who then stores the result with the
 * matching put method; remove drops the entries derived from one entity number.
 */
package kd.bos.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.property.org.OrgRelationConfig;

/**
 * Has only static members; the private constructor keeps it from being instantiated.
 */
class EntityMetadataLocalCache {

    /**
     * Shared settings for the region, a timeout of 43200 and a memory size limit of 10000 as
     * passed to CacheConfigInfo; the same instance is given on every lookup of the region.
     */
    private static final CacheConfigInfo info;
    static {
        info = new CacheConfigInfo();
        info.setTimeout(43200);
        info.setMaxMemSize(10000);
    }

    private EntityMetadataLocalCache() {

    }
    
    /**
     * Looks the region up again on each call under the account id from CacheKeyUtil, so entries of
     * different accounts are kept apart and no region reference is held in this class.
     */
    private static LocalMemoryCache getLocalCache(){
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(), "EntityMetadata", info);
    }

    /**
     * Lock object for the base data filter maps; it guards only the creation of a new local map,
     * not the cache region itself.
     */
    private static final Object OBJECT = new Object();
    /**
     * Stores value under the lowercased key in the map for formId, e.g. key "TaxRate" is stored as
     * "taxrate". When the region has no map yet, a new ConcurrentHashMap is made, and the map is
     * put back into the cache after each write, which is the point where a new map gets
     * registered. A null key fails in toLowerCase, and a null value is rejected by
     * ConcurrentHashMap.
     */
    public static void cacheBaseDataFieldFilterMeta(String formId, String key, Object value) {
        
        @SuppressWarnings("unchecked")
        ConcurrentHashMap<String, Object> concurrentHashMap = (ConcurrentHashMap<String, Object>) getLocalCache().get(getBaseDataFieldFilterRegionKey(formId));
        if (concurrentHashMap == null) {
            synchronized (OBJECT) {
                if (concurrentHashMap == null) {
                    concurrentHashMap = new ConcurrentHashMap<>();
                }
            }
        }
        concurrentHashMap.put(key.toLowerCase(), value);
        getLocalCache().put(getBaseDataFieldFilterRegionKey(formId), concurrentHashMap);
    }
    
    /**
     * Reads what cacheBaseDataFieldFilterMeta stored, lowercasing key the same way, and casts it
     * to the caller's T, so a wrong T only fails where the caller uses the value. With no map for
     * formId, an empty map is made but not stored, so the result is null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getBaseDataFieldFilterMeta(String formId,String key) {
        ConcurrentHashMap<String, Object> concurrentHashMap  = (ConcurrentHashMap<String, Object>) getLocalCache().get(getBaseDataFieldFilterRegionKey(formId));
        if(concurrentHashMap == null) {
            synchronized(OBJECT) {
                if(concurrentHashMap == null) {
                    concurrentHashMap = new ConcurrentHashMap<>();
                }
            }
        }
        return (T) concurrentHashMap.get(key.toLowerCase());
    }

    /**
     * The full entity type is keyed under the Entity type value; putDataEntityType uses
     * dt.getName(), so a lookup hits when the number given here equals that name ignoring case.
     */
    public static MainEntityType getDataEntityType(String entitynumber) {
        String key = makeCacheKey(RuntimeMetaType.Entity, entitynumber);
        
        return (MainEntityType) getLocalCache().get(key);
    }
    
    public static void putDataEntityType(MainEntityType dt) {
        String key = makeCacheKey(RuntimeMetaType.Entity, dt.getName());
        
        getLocalCache().put(key, dt);
    }
    
    /**
     * Reference types use the same Entity type value but append ".ref" to the number, e.g.
     * "bd_material" becomes "bd_material.ref", so they stay apart from the full type of the same
     * entity.
     */
    public static RefEntityType getRefDataEntityType(String entitynumber) {
        String key = makeCacheKey(RuntimeMetaType.Entity, entitynumber + ".ref");
        
        return (RefEntityType) getLocalCache().get(key);
    }
    
    public static void putRefDataEntityType(RefEntityType dt) {
        String key = makeCacheKey(RuntimeMetaType.Entity, dt.getName() + ".ref");
        
        getLocalCache().put(key, dt);
    }

    /**
     * Drops one entity's entries. First it removes the key for each RuntimeMetaType built from
     * entitynumber, and nested table define and operate maps go with their keys. Then it removes
     * the ".ref" key and the base data filter region. Entries keyed by a table id are not built
     * from the number and stay in the cache.
     */
    public static void remove(String entitynumber) {
        LocalMemoryCache localCache = getLocalCache();
        
        // One slot per enum constant, so the whole set goes to the cache in a single remove call.
        String[] keys = new String[RuntimeMetaType.values().length];
        int i = 0;
        for (RuntimeMetaType rt : RuntimeMetaType.values()) {
            String key = makeCacheKey(rt, entitynumber);
            keys[i] = key;
            i++;
        }
        localCache.remove(keys);
        
        // 清除ref
        String key = makeCacheKey(RuntimeMetaType.Entity, entitynumber + ".ref");
        localCache.remove(new String[] {key});
        
        // 清除动态取值缓存
        getLocalCache().remove(new String[] {getBaseDataFieldFilterRegionKey(entitynumber)});
    }

    /**
     * Finds the per-entity map under the TableDefine key, then the entry for entityKey lowercased.
     * A null entityKey is looked up as "", matching what putTableDefine stores for null.
     */
    public static TableDefine getTableDefine(String entityNumber, String entityKey) {
        String key = makeCacheKey(RuntimeMetaType.TableDefine, entityNumber);
        
        @SuppressWarnings("unchecked")
        // Map<entityKey, value>
        Map<String, TableDefine> cache = 
            (Map<String, TableDefine>) getLocalCache().get(key);
        if (cache == null) {
            return null;
        }
        return cache.get(entityKey == null ? "" : entityKey.toLowerCase());
    }
    
    /**
     * Creates and stores the per-entity map on first use, before the entry is added to that same
     * map object. A second put for the same entityKey, ignoring case, replaces the first.
     */
    public static void putTableDefine(String entityNumber, String entityKey, 
            TableDefine tableDefine) {
        String key = makeCacheKey(RuntimeMetaType.TableDefine, entityNumber);
        
        @SuppressWarnings("unchecked")
        // Map<entityKey, value>
        Map<String, TableDefine> cache = 
            (Map<String, TableDefine>) getLocalCache().get(key);
        if (cache == null) {
            cache = new ConcurrentHashMap<>();
            getLocalCache().put(key, cache);
        }
        
        cache.put(entityKey == null ? "" : entityKey.toLowerCase(), tableDefine);
    }
    
    /**
     * Lookups by table id use the id's decimal text as the number part, e.g. 1024 becomes "1024".
     * A null id becomes "null" through String.valueOf.
     */
    public static TableDefine getTableDefine(Long tableId) {
        String key = makeCacheKey(RuntimeMetaType.TableDefine, String.valueOf(tableId));
        
        return (TableDefine) getLocalCache().get(key);
    }
    
    public static void putTableDefine(Long tableId, TableDefine tableDefine) {
        String key = makeCacheKey(RuntimeMetaType.TableDefine, String.valueOf(tableId));
        
        getLocalCache().put(key, tableDefine);
    }

    public static LinkSetElement getLinkSet(String entityNumber) {
        String key = makeCacheKey(RuntimeMetaType.LinkSet, entityNumber);
        
        return (LinkSetElement) getLocalCache().get(key);
    }
    
    public static void putLinkSet(String entityNumber, LinkSetElement linkSet) {
        String key = makeCacheKey(RuntimeMetaType.LinkSet, entityNumber);
        
        getLocalCache().put(key, linkSet);
    }

    /**
     * Same two-level layout as table definitions, keyed by the lowercased operKey with null mapped
     * to "". A null result means either no map for the entity or no entry for that key.
     */
    public static Map<String, Object> getDataEntityOperate(String entityNumber, String operKey) {
        String key = makeCacheKey(RuntimeMetaType.Operate, entityNumber);
        
        @SuppressWarnings("unchecked")
        // Map<operKey, value>
        Map<String, Map<String, Object>> cache = 
            (Map<String, Map<String, Object>>) getLocalCache().get(key);
        if (cache == null) {
            return null;
        }
        return cache.get(operKey == null ? "" : operKey.toLowerCase());
    }
    
    public static void putDataEntityOperate(String entityNumber, String operKey, 
            Map<String, Object> operate) {
        String key = makeCacheKey(RuntimeMetaType.Operate, entityNumber);
        
        @SuppressWarnings("unchecked")
        // Map<operKey, value>
        Map<String, Map<String, Object>> cache = 
            (Map<String, Map<String, Object>>) getLocalCache().get(key);
        if (cache == null) {
            cache = new ConcurrentHashMap<>();
            getLocalCache().put(key, cache);
        }
        
        cache.put(operKey == null ? "" : operKey.toLowerCase(), operate);
    }
    
    public static AppInfo getAppInfo(String appId) {
        String key = makeCacheKey(RuntimeMetaType.App, appId);
        
        return (AppInfo) getLocalCache().get(key);
    }
    
    public static void putAppInfo(String appId, AppInfo appInfo) {
        String key = makeCacheKey(RuntimeMetaType.App, appId);
        
        getLocalCache().put(key, appInfo);
    }

    public static PermissionControlType getPermissionControlType(String entityNumber) {
        String key = makeCacheKey(RuntimeMetaType.PermissionControlType, entityNumber);
        
        return (PermissionControlType) getLocalCache().get(key);
    }
    
    public static void putPermissionControlType(String entityNumber, 
            PermissionControlType permissionControlType) {
        String key = makeCacheKey(RuntimeMetaType.PermissionControlType, entityNumber);
        
        getLocalCache().put(key, permissionControlType);
    }
    
    /**
     * Unchecked cast; the type part of the key keeps this entry apart from other kinds, so the
     * object returned is whatever putPermissionItems was given for the entity.
     */
    public static Set<String> getPermissionItems(String entityNumber) {
        String key = makeCacheKey(RuntimeMetaType.PermissionItems, entityNumber);
        
        return (Set<String>) getLocalCache().get(key);
    }
    
    public static void putPermissionItems(String entityNumber, Set<String> permItems) {
        String key = makeCacheKey(RuntimeMetaType.PermissionItems, entityNumber);
        
        getLocalCache().put(key, permItems);
    }

    public static Map<String, List<Map<String, Object>>> getNetCtrlOperate(String entityNumber) {
        String key = makeCacheKey(RuntimeMetaType.NetCtrlOperate, entityNumber);

        return (Map<String, List<Map<String, Object>>>) getLocalCache().get(key);
    }

    public static void putNetCtrlOperate(String entityNumber,
            Map<String, List<Map<String, Object>>> netCtrls) {
        String key = makeCacheKey(RuntimeMetaType.NetCtrlOperate, entityNumber);

        getLocalCache().put(key, netCtrls);
    }
    
    public static Map<String, OrgRelationConfig> getPrincipalRelation(String entityNumber) {
        String key = makeCacheKey(RuntimeMetaType.PrincipalRelation, entityNumber);
        
        return (Map<String, OrgRelationConfig>) getLocalCache().get(key);
    }
    
    public static void putPrincipalRelation(String entityNumber, 
        Map<String, OrgRelationConfig> principalRelation) {
        String key = makeCacheKey(RuntimeMetaType.PrincipalRelation, entityNumber);
        
        getLocalCache().put(key, principalRelation);
    }

    
    /**
     * Region key for base data filter maps, built like the other keys with the BaseDataFieldFilter
     * type, so remove can find it from the entity number.
     */
    private static String getBaseDataFieldFilterRegionKey(String formId) {
        return makeCacheKey(RuntimeMetaType.BaseDataFieldFilter, formId);
    }
    
    /**
     * Builds "<group>.<number>.<type value>" when the current app group is set and is not
     * "defaultGroup", and "<number>.<type value>" otherwise, all lowercased. For example number
     * "SAL_Order" in group "grp1" gives "grp1.sal_order." followed by the lowercased type value.
     * The same entity in the default group gets a key with no prefix, so each app group holds its
     * own copies.
     */
    private static String makeCacheKey(RuntimeMetaType type, String entitynumber) {
        
        String appGroup = AppGroupUtils.getCurrentAppGroup();
        if (StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup)) {
            return String.format("%s.%s.%s", appGroup, entitynumber, type
                    .getValue()).toLowerCase();
        } else {
            return String.format("%s.%s", entitynumber, type.getValue()).toLowerCase();
        }        
    }
}
