/*
 * Routes entity metadata lookups through caches. Each cached getter first asks
 * EntityMetadataLocalCache or the per-thread ThreadCache, and only on a miss asks the current
 * IEntityMetaDataProvider, then stores the result. The provider is a shared static, created lazily
 * with a default implementation unless setProvider replaced it, and every provider call goes
 * through getProvider. Main entity types get extra handling: before caching they are marked
 * unmodifiable, and they are rechecked against the runtime version at most every fifteen minutes.
 * Several getters replace a null provider result with an empty object before caching it.
 */
package kd.bos.entity;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.org.OrgRelationConfig;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * 类EntityMetadataCache，实体项缓存，定义了一系列方法来获取实体项和缓存实体项
 */
@KSObject
public class EntityMetadataCache {
    /**
     * Null until the first getProvider or setProvider call. Replacing it affects later loads only;
     * entries already cached stay as they are.
     */
    private static IEntityMetaDataProvider provider;
    private static Log log = LogFactory.getLog("EntityMetadataCache");

    /**
     * 获取实体项缓存的Provider，默认情况下为EntityMetadataProvider
     *
     * @return Provider实体项缓存提供者
     */
    public static IEntityMetaDataProvider getProvider() {
        if (provider == null) {
            provider = new EntityMetadataProvider();
        }
        return provider;
    }

    /**
     * 设置实体项缓存的Provider
     *
     * @param pro 实体项缓存提供者
     */
    public static void setProvider(IEntityMetaDataProvider pro) {
        provider = pro;
    }

    public static String getAppNumberById(String appId) {
        AppInfo appInfo = getAppInfo(appId);
        if (appInfo != null) {
            return appInfo.getNumber();
        }
        return null;
    }

    public static AppInfo getAppInfo(String appId) {
        return AppMetadataCache.getAppInfo(appId);
    }

    /**
     * 根据实体编号获取表单定义
     */
    @KSMethod
    public static MainEntityType getDataEntityType(String number) {
        // Taken before any loading, so the age check below measures from the moment this call
        // began.
        long ts = System.currentTimeMillis();
        MainEntityType dt = EntityMetadataLocalCache.getDataEntityType(number);
        if (dt == null) {
            try (TraceSpan span = Tracer.create("MetadataProvider", "getDataEntityType." + number)) {
                // Looks the version up through the thread cache and fills that cache's entry for
                // this number. The returned value is not used here.
                getRuntimeMetadataVersion(number);
                dt = getProvider().getDataEntityType(number);
                makeUnmodifiable(dt);
                EntityMetadataLocalCache.putDataEntityType(dt);
                // Stamped after the load finishes, so for a freshly loaded type the stamp is later
                // than ts. The difference below is then negative, and the recheck is skipped on
                // this call.
                dt.setCheckVersionTimeMillis(System.currentTimeMillis());
            }
        }
        // 距上次检测超过15分钟时，进行一次检测是否有更新
        if (ts - dt.getCheckVersionTimeMillis() > 15 * 60 * 1000) {
            // Reloads when the runtime version string differs from the cached type's version, or
            // when checkRefEntityVer returns false; otherwise the cached instance is kept. In both
            // cases the stamp is refreshed below, so the next check is another fifteen minutes
            // away.
            if (!getRuntimeMetadataVersion(number).equals(dt.getVersion()) || !dt.checkRefEntityVer()) {
                dt = getProvider().getDataEntityType(number);
                makeUnmodifiable(dt);
                EntityMetadataLocalCache.putDataEntityType(dt);
            }
            dt.setCheckVersionTimeMillis(System.currentTimeMillis());
        }
        logGetDataEntityTypeCost(number, ts);
        return dt;
    }

    /**
     * 将缓存的表单定义标记为不可修改
     */
    private static void makeUnmodifiable(MainEntityType dt) {
        // Sets DynamicObjectType's private unmodifiable field through reflection. Any failure,
        // including a null dt, is only logged with its message, and the type is then cached still
        // modifiable.
        try {
            Field field = DynamicObjectType.class.getDeclaredField("unmodifiable");
            field.setAccessible(true);
            field.set(dt, true);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    /**
     * 加载主表的表定义
     */
    public static TableDefine loadMainTableDefine(String entityNumber) {
        // The main table uses the entity number as both the entity number and the entity key.
        return loadTableDefine(entityNumber, entityNumber);
    }

    /**
     * 加载指定表的表定义
     */
    public static TableDefine loadTableDefine(String entityNumber, String entityKey) {
        // Cached per pair of entity number and key. The provider's result is stored exactly as
        // returned; no empty value is put in place of null.
        TableDefine tableDefine = EntityMetadataLocalCache.getTableDefine(entityNumber, entityKey);
        if (tableDefine == null) {
            tableDefine = getProvider().loadTableDefine(entityNumber, entityKey);
            EntityMetadataLocalCache.putTableDefine(entityNumber, entityKey, tableDefine);
        }
        return tableDefine;
    }

    /**
     * 根据表的id加载指定表的表定义
     */
    public static TableDefine loadTableDefine(Long tableId) {
        TableDefine tableDefine = EntityMetadataLocalCache.getTableDefine(tableId);
        if (tableDefine == null) {
            tableDefine = getProvider().loadTableDefine(tableId);
            EntityMetadataLocalCache.putTableDefine(tableId, tableDefine);
        }
        return tableDefine;
    }

    /**
     * 移除本地缓存中的表单定义
     *
     * @param number 实体项编号
     */
    public static void removeDataEntityTypeLocalCache(String number) {
        // Drops only the local cache entry, so the next getDataEntityType call for this number
        // loads the type again from the provider.
        EntityMetadataLocalCache.remove(number);
    }

    /**
     * 获取运行时环境的单据缓存的版本号
     */
    @KSMethod
    public static String getRuntimeMetadataVersion(String number) {
        // The key is "EntityMetadata.ver." followed by the number; for number x it is
        // "EntityMetadata.ver.x".
        String cacheKey = getThreadCacheKey("ver", number);
        String version = ThreadCache.get(cacheKey, new CacheLoader<String>() {
            @Override
            public String load() {
                return getProvider().getRuntimeMetadataVersion(number);
            }
        });
        return version;
    }

    /**
     * 获取表单耗时的记录入口，当前不做任何处理
     */
    private static void logGetDataEntityTypeCost(String number, long ts) {
    }

    /**
     * 根据传入的文件的使用xml的方式加载表单定义
     */
    public static MainEntityType getDataEntityType(final URL url) {
        // Keyed on the full URL string, and the loader parses the file only when the thread cache
        // has no entry for that key. This path skips the local cache, the unmodifiable marking and
        // the version check.
        String cacheKey = getThreadCacheKey(url.toString());
        MainEntityType type = ThreadCache.get(cacheKey, new CacheLoader<MainEntityType>() {
            @Override
            public MainEntityType load() {
                return (MainEntityType) EntityItemTypes.fromXmlString(url);
            }
        });
        return type;
    }

    /**
     * 直接从Provider获取表单定义，不使用缓存重新读取一份
     *
     * @param number 实体项编号
     * @return 单据定义
     */
    public static MainEntityType getDataEntityTypeNoCache(String number) {
        // Bypasses both caches: the result is not marked unmodifiable or stored, and every call
        // asks the provider again.
        return getProvider().getDataEntityType(number);
    }

    /**
     * 根据实体id获取表单定义
     */
    public static MainEntityType getDataEntityTypeById(String entityId) {
        // Resolves the id to a number first, then goes through the cached getDataEntityType, so
        // caching and version checks apply.
        String number = getProvider().getEntityNumberById(entityId);
        if (StringUtils.isBlank(number)) {
            // A null or blank number means no entity has this id. The message is built from two
            // localized strings placed around the id.
            throw new KDException(BosErrorCode.metaNotFound, new Object[]{ResManager.loadKDString("entityId为", "EntityMetadataCache_0", "bos-entity-core", new Object[0]) + entityId + ResManager.loadKDString("的实体元数据不存在！", "EntityMetadataCache_1", "bos-entity-core", new Object[0])});
        }
        return getDataEntityType(number);
    }

    /**
     * 获取业务操作定义
     *
     * @param entityNumber 实体项编号
     * @return 业务操作
     */
    @KSMethod
    public static Operations getDataEntityOperations(String entityNumber) {
        return getProvider().getDataEntityOperations(entityNumber);
    }

    /**
     * 根据实体和操作编码获取操作元数据
     */
    @KSMethod
    public static Map<String, Object> getDataEntityOperate(String entityNumber, String operKey) {
        Map<String, Object> operate = EntityMetadataLocalCache.getDataEntityOperate(entityNumber, operKey);
        if (operate == null) {
            operate = getProvider().getDataEntityOperate(entityNumber, operKey);
            EntityMetadataLocalCache.putDataEntityOperate(entityNumber, operKey, operate);
        }
        return operate;
    }

    @Deprecated
    public static Set<String> getFeatureEnabledEntity(final String entityNumber, final String featureName) {
        // The loader copies the provider's list into a set, so duplicate names collapse into one
        // entry.
        String cacheKey = getThreadCacheKey("FeatureEnabled", entityNumber, featureName);
        Set<String> ft = ThreadCache.get(cacheKey, new CacheLoader<Set<String>>() {
            @Override
            public Set<String> load() {
                List<String> fts = getProvider().getFeatureEnabledEntity(entityNumber, featureName);
                Set<String> ftSet = new HashSet<String>(16);
                for (String f : fts) {
                    ftSet.add(f);
                }
                return ftSet;
            }

        });
        return ft;
    }

    /**
     * 根据实体获取操作元数据列表
     */
    @KSMethod
    public static List<Map<String, Object>> getDataEntityOperate(String entityNumber) {
        // Not cached: every call goes to the provider.
        return getProvider().getDataEntityOperate(entityNumber);
    }

    public static Map<String, List<Map<String, Object>>> getDataEntityNetCtrlOperate(String entityNumber) {
        Map<String, List<Map<String, Object>>> netCtrls = EntityMetadataLocalCache.getNetCtrlOperate(entityNumber);
        if (netCtrls == null) {
            netCtrls = getProvider().getDataEntityNetCtrlOperate(entityNumber);
            // A null provider result becomes an empty map before it is cached, so a load never
            // returns null here.
            if (netCtrls == null) {
                netCtrls = new HashMap<String, List<Map<String, Object>>>();
            }
            EntityMetadataLocalCache.putNetCtrlOperate(entityNumber, netCtrls);
        }
        return netCtrls;
    }

    /**
     * 根据给定的属性列表获取子实体
     *
     * @param entityNumber 实体项编号
     * @param properties   属性列表
     * @return 子单据实体定义
     */
    public static DynamicObjectType getSubDataEntityType(String entityNumber, Collection<String> properties) {
        // Goes through the cached, version-checked main type, and takes the sub type from its
        // getSubEntityType with the given property names.
        MainEntityType mainEntity = getDataEntityType(entityNumber);
        return mainEntity.getSubEntityType(properties);
    }

    /**
     * 获取插件脚本内容
     *
     * @param key 脚本key
     */
    public static String getPluginScripts(String key) {
        return getProvider().getPluginScripts(key);
    }

    /**
     * 获取指定表单指定字段的过滤条件元数据
     */
    public static FilterCondition getBaseDataFieldFilterMeta(String formId, String key) {
        FilterCondition filterCondition = (FilterCondition) EntityMetadataLocalCache.getBaseDataFieldFilterMeta(formId, key);
        if (filterCondition != null) {
            return filterCondition;
        }

        filterCondition = getProvider().getBaseDataFieldFilterMeta(formId, key);
        if (filterCondition != null) {
            EntityMetadataLocalCache.cacheBaseDataFieldFilterMeta(formId, key, filterCondition);
        } else {
            EntityMetadataLocalCache.cacheBaseDataFieldFilterMeta(formId, key, new FilterCondition());
        }
        return filterCondition;
    }

    /**
     * 获取线程缓存Key
     */
    private static String getThreadCacheKey(String... keys) {
        // Joins the prefix and each part with dots; with no parts the key is just
        // "EntityMetadata".
        StringBuilder sb = new StringBuilder("EntityMetadata");
        for (String key : keys) {
            sb.append('.').append(key);
        }
        return sb.toString();
    }

    public static LinkSetElement getLinkSet(String entityNumber) {
        LinkSetElement linkSet = EntityMetadataLocalCache.getLinkSet(entityNumber);
        if (linkSet == null) {
            linkSet = getProvider().getLinkSet(entityNumber);
            // A missing link set is replaced with a new empty LinkSetElement before caching, so
            // callers get a non-null result.
            if (linkSet == null) {
                linkSet = new LinkSetElement();
            }

            EntityMetadataLocalCache.putLinkSet(entityNumber, linkSet);
        }
        return linkSet;
    }

    public static PermissionControlType getPermissionControlType(String entityNumber) {
        PermissionControlType permissionControlType = EntityMetadataLocalCache.getPermissionControlType(entityNumber);
        if (permissionControlType == null) {
            permissionControlType = getProvider().getPermissionControlType(entityNumber);
            if (permissionControlType == null) {
                permissionControlType = new PermissionControlType();
            }

            EntityMetadataLocalCache.putPermissionControlType(entityNumber, permissionControlType);
        }

        return permissionControlType;
    }

    public static Set<String> getPermissionItems(String entityNumber) {
        Set<String> permItems = EntityMetadataLocalCache.getPermissionItems(entityNumber);
        if (permItems == null) {
            // Stored exactly as returned, including null. Unlike the neighbouring getters, no
            // empty set is put in its place.
            permItems = getProvider().getPermissionItems(entityNumber);

            EntityMetadataLocalCache.putPermissionItems(entityNumber, permItems);
        }
        return permItems;
    }

    public static Map<String, OrgRelationConfig> getPrincipalRelation(String entityNumber) {
        Map<String, OrgRelationConfig> principalRelation = EntityMetadataLocalCache.getPrincipalRelation(entityNumber);
        if (principalRelation == null) {
            principalRelation = getProvider().getDataEntityPrincipalRelation(entityNumber);
            if (principalRelation == null) {
                principalRelation = new HashMap<String, OrgRelationConfig>();
            }

            EntityMetadataLocalCache.putPrincipalRelation(entityNumber, principalRelation);
        }
        return principalRelation;
    }
}
