/*
 * Static helpers that read business entities through the ORM data manager that DataManagerUtils
 * picks for an entity type. Single and batch loads set paging or head-only reading on that
 * manager, read by primary key, and then may fill reference data through
 * CachedLoadReferenceObjectManager. The loadFromCache methods add a second path. Bill types that
 * are not base data go straight to the database. Other types check DataEntityCacheManager first,
 * read only the misses, write those back to the cache, and return a map in the order the keys were
 * asked for. Filter-based lookups also cache the list of keys that a filter set yields.
 */
package kd.bos.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityCacheType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.CachedLoadReferenceObjectManager;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.datamanager.DataManagerUtils;
import kd.bos.orm.datamanager.IDataManager;
import kd.bos.orm.datamanager.LoadReferenceObjectManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

/// 数据读取类
public class BusinessDataReader {

    /**
     * 读取单据
     *
     * @param pk   主键
     * @param type 类型
     * @return 动态对象
     */
    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        // Goes through the private read with head-only off, so the full object is read and its
        // references are filled when it is found.
        return (DynamicObject) read(pk, type, true);

    }

    /**
     * 读取单据
     *
     * @param pk   主键
     * @param type 类型
     * @param start     结果集开始记录索引
     * @param limit     最多返回记录行数
     * @return 动态对象
     */
    public static DynamicObject loadSingle(Object pk, DynamicObjectType type, int start, int limit) {
        // Paging is set on the data manager before the read, so start and limit affect only this
        // read. References are always loaded here when the object exists.
        IDataManager dataManager = DataManagerUtils.getDataManager(type);
        dataManager.setStartRowIndex(start);
        dataManager.setPageSize(limit);
        Object obj = dataManager.read(pk);
        if (obj != null) {
            CachedLoadReferenceObjectManager manager = new CachedLoadReferenceObjectManager(type, false);
            manager.Load(new Object[]{obj});
        }
        return (DynamicObject) obj;

    }

    /**
     * 读取单据
     *
     * @param pk                  主键
     * @param type                类型
     * @param loadReferenceData 加载引用数据
     * @return 动态对象
     */
    public static DynamicObject loadSingle(Object pk, DynamicObjectType type, Boolean loadReferenceData) {
        return (DynamicObject) read(pk, type, loadReferenceData);

    }

    /**
     * 读取单据头
     *
     * @param pk   主键
     * @param type 类型
     * @return 动态对象
     */
    public static DynamicObject loadHead(Object pk, DynamicObjectType type) {
        // The fourth argument switches the manager to head-only reading, so the bill header is
        // read without its entries. References are still loaded.
        return (DynamicObject) read(pk, type, true, true);

    }

    /**
     * 读取单据
     *
     * @param pkArray 主键数组
     * @param type    类型
     * @return 对象数组
     */
    public static Object[] load(Object[] pkArray, IDataEntityType type) {
        // References are never loaded on this path. The array is returned as the manager gives it.
        IDataManager dataManager = DataManagerUtils.getDataManager(type);
        return dataManager.read(pkArray);
    }

    /**
     * 读取单据
     *
     * @param pkArray                主键数组
     * @param type                   类型
     * @param loadReferenceData 加载引用数据
     * @return 对象数组
     */
    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type, Boolean loadReferenceData) {
        // The cast to DynamicObject[] depends on the manager returning that array type for a
        // DynamicObjectType.
        IDataManager dataManager = DataManagerUtils.getDataManager(type);
        DynamicObject[] array = (DynamicObject[])dataManager.read(pkArray);

        // Unboxing the Boolean means a null flag throws NullPointerException rather than counting
        // as false.
        if (loadReferenceData) {
            LoadReferenceObjectManager manager = new CachedLoadReferenceObjectManager(type, false);
            manager.Load(array);
        }

        return array;
    }

    /**
     * 读取单据
     *
     * @param pkArray                主键数组
     * @param type                   类型
     * @param loadReferenceData 加载引用数据
     * @param start                结果集开始记录索引
     * @param limit                最多返回记录行数
     * @return 对象数组
     */
    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type, Boolean loadReferenceData, int start, int limit) {
        // Same as the batch load above, but start and limit are set on the manager first to page
        // the rows read.
        IDataManager dataManager = DataManagerUtils.getDataManager(type);
        dataManager.setStartRowIndex(start);
        dataManager.setPageSize(limit);
        DynamicObject[] array = (DynamicObject[])dataManager.read(pkArray);
        if (loadReferenceData) {
            LoadReferenceObjectManager manager = new CachedLoadReferenceObjectManager(type, false);
            manager.Load(array);
        }
        return array;
    }

    /**
     * 读取单据
     *
     * @param pkArray 主键数组
     * @param dt      类型
     * @return MAP
     */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pkArray, DynamicObjectType dt) {
        return loadFromCache(pkArray, dt, true);
    }

    /**
     * 读取单据
     *
     * @param pkArray                主键数组
     * @param dt                     实体类型
     * @param loadReferenceData 加载引用数据
     * @return MAP
     */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pkArray, DynamicObjectType dt, boolean loadReferenceData) {
        // Hits are keyed by pk.toString(), so Long 5 and String "5" find the same entry in the
        // final ordering pass.
        Map<String, DynamicObject> oDynamicObject = new HashMap<String, DynamicObject>();

        ISimpleProperty primaryKey = dt.getPrimaryKey();
        // Bill types that are not base data skip the entity cache. They are read from the database
        // without references; references are added once at the end.
        if (dt instanceof BillEntityType && !(dt instanceof BasedataEntityType)) {
            DynamicObject[] objects = load(pkArray, dt, false);
            putDynamicObjectToMap(dt, oDynamicObject, objects);
        } else {
            List<Object> notFindFromCachePkArray = new ArrayList<Object>();

            // Only objects from the cache that have no pending changes are used. Changed or
            // missing ones fall back to a database read.
            DataEntityCacheManager cacheManager = new DataEntityCacheManager(dt);
            Map<Object,Object> cacheMap = cacheManager.get(pkArray);

            for (Object pk : pkArray) {
                DynamicObject dataEntity = (DynamicObject)cacheMap.get(pk);
                if (dataEntity != null && !dataEntity.getDataEntityState().isChanged()) {
                    // With the Share cache type the cached instance itself is returned. Otherwise
                    // each property is copied into a fresh instance, so callers can change the
                    // result without touching the cached object.
                    boolean bShare = dt.getCacheType().equals(DataEntityCacheType.Share);
                    Object pkValue = ((IDataEntityProperty) primaryKey).getValueFast(dataEntity);
                    if (bShare && pkValue != null) {
                        oDynamicObject.put(pkValue.toString(), dataEntity);
                    } else {
                        DynamicObject newobj = (DynamicObject) dt.createInstance();
                        for (IDataEntityProperty prop : dt.getProperties()) {
                            Object val = prop.getValue(dataEntity);
                            prop.setValue(newobj, val);
                        }
                        pkValue = ((IDataEntityProperty) primaryKey).getValueFast(newobj);
                        if (pkValue != null) {
                            oDynamicObject.put(pkValue.toString(), newobj);
                        }
                    }
                } else {
                    // Null keys also land here, because cacheMap.get(null) gives no entity.
                    notFindFromCachePkArray.add(pk);
                }
            }

            if (!notFindFromCachePkArray.isEmpty()) {
                DynamicObject[] notCacheObjecs = load(notFindFromCachePkArray.toArray(), dt, false);
                putDynamicObjectToMap(dt, oDynamicObject, notCacheObjecs);

                // Only rows just read from the database are written back to the cache. Hits are
                // not put again.
                cacheManager.put(notCacheObjecs);
            }
        }

        // Rebuilds the result in the order of pkArray, with duplicates and unknown keys dropped.
        // Example: asked for [3,1,2] with 1 cached and 3 and 2 read from the database, the map
        // iterates 3, 1, 2. A key with no row is left out, and a repeated key gives one entry.
        Map<Object, DynamicObject> orderedDynamicObject = new LinkedHashMap<Object, DynamicObject>();
        for (Object pk : pkArray) {
            if (pk != null) {

                DynamicObject dynamicObject = oDynamicObject.get(pk.toString());
                if (dynamicObject != null) {
                    // The map key is the object's own primary key value, not the requested key, so
                    // its type follows the entity's key property.
                    orderedDynamicObject.put(((IDataEntityProperty) primaryKey).getValueFast(dynamicObject), dynamicObject);
                }
            }
        }

        DynamicObject[] results = orderedDynamicObject.values().toArray(new DynamicObject[0]);
        // References are loaded once on the ordered values. The map holds the same instances, so
        // it sees the filled references too.
        if (loadReferenceData &&results.length > 0) {
            loadRefence(results, dt);
        }
        return orderedDynamicObject;
    }

    /**
     * Resolves filters to primary keys, using a key list cached per filter set where one exists,
     * then delegates to loadFromCache with references loaded.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);

        List<Object> idList = new ArrayList<Object>();
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        Object[] pks = cacheManager.getCachePks(filters);

        if (pks == null) {
            /*
            查询条件查询的数据，可能是不分录，也可能是分录。如果是分录查询，应当进行分录的去重查询，否则id重复，影响其他接口
             */
            try (DataSet ds = ORM.create().queryDataSet("BusinessDataReader.LoadFromCache", entityName, "id", filters, null, -1, WithEntityEntryDistinctable.get())) {
                // Column 0 is the id field named in the query.
                ds.forEach(row -> idList.add(row.get(0)));
            }

            pks = idList.toArray();
            // The key list is cached even when it is empty, so a later call with the same filters
            // skips the query.
            cacheManager.putCachePks(filters, pks);
        }

        return BusinessDataReader.loadFromCache(pks, type);
    }

    /**
     * 读取单据
     *
     * @param pk                  主键
     * @param type                实体类型
     * @param loadReferenceData 加载引用数据
     * @return 对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T read(Object pk, IDataEntityType type, Boolean loadReferenceData) {
        // The generic return is an unchecked cast, so a wrong T only fails at the caller's
        // assignment.
        return (T) read(pk, type, loadReferenceData, false);
    }

    /**
     * Entities whose primary key is null are skipped. An entity with a repeated key overwrites the
     * earlier one.
     */
    private static void putDynamicObjectToMap(DynamicObjectType dt, Map<String, DynamicObject> oDynamicObject, DynamicObject[] objects) {
        ISimpleProperty primaryKey = dt.getPrimaryKey();
        for (DynamicObject o : objects) {
            Object pkValue = ((IDataEntityProperty) primaryKey).getValueFast(o);
            if (pkValue != null) {
                oDynamicObject.put(pkValue.toString(), o);
            }
        }
    }


    private static Object read(Object pk, IDataEntityType type, Boolean loadReferenceData, boolean selectHeadOnly) {
        IDataManager dataManager = DataManagerUtils.getDataManager(type);
        // The flag is set on every call, so a head-only setting never carries over to a later full
        // read on the same manager.
        dataManager.setSelectHeadOnly(selectHeadOnly);
        Object obj = dataManager.read(pk);
        if (loadReferenceData && obj != null) {
            CachedLoadReferenceObjectManager manager = new CachedLoadReferenceObjectManager(type, false);
            manager.Load(new Object[]{obj});
        }
        return obj;
    }

    /**
     * 加载引用数据
     *
     * @param dataEntitys 业务数据
     * @param type        业务实体
     */
    public static void loadRefence(Object[] dataEntitys, IDataEntityType type) {
        // Uses the cached reference loader, the same loader the loads above use.
        LoadReferenceObjectManager manager = new CachedLoadReferenceObjectManager(type, false);
        manager.Load(dataEntitys);
    }

}
