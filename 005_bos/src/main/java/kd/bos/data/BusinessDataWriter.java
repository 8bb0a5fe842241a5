/*
 * Static helpers that save, update and delete business entities through the ORM data manager for
 * an entity type, and then remove affected rows from DataEntityCacheManager. Before saving,
 * primary keys are assigned from a sequence on the entity's database route. The keys of rows that
 * already exist are then taken from each entity's primary key snapshot for the main table. Those
 * keys decide whether the cache is cleared by key or by the entity type's filter entries. Option
 * variables "orm_commitPkSnapshot" and "orm_removeDataCache" carry the save flags.
 */
package kd.bos.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.datamanager.DataManagerUtils;
import kd.bos.orm.datamanager.IDataManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.sequence.SequenceReader;

/// 数据写入类
public class BusinessDataWriter {

    /**
     * 清除指定类型的缓存
     *
     * @param type
     */
    public static void clearDataEntityCache(IDataEntityType type) {
        // Drops every cached entity of this type, with no key filtering.
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        cacheManager.removeByDt();
    }

    /**
     * Saves the entities and returns the same array instance with keys filled in. A null array
     * throws, an empty array is returned unchanged, and a blank table alias aborts before any
     * database work.
     */
    public static Object[] save(IDataEntityType type, Object[] dataEntities, OperateOption option) {
        if (dataEntities == null) {
            throw new IllegalArgumentException("dataEntities");
        }

        if (dataEntities.length == 0) {
            return dataEntities;
        }

        if (StringUtils.isBlank(type.getAlias())) {
            throw new KDBizException(new ErrorCode("BusinessDataWriter_0", ResManager.loadKDString("实体%s物理表名为空，无法保存数据。", "BusinessDataWriter_0", "bos-business-dao")), type.getName());
        }

        //提交快照
        boolean commitPkSnapshot = true;
        // The same holder is reused for both variables. Each flag keeps its default of true unless
        // its variable is present in the option.
        RefObject<String> opValue = new RefObject();
        boolean removeDataCache = true;

        if (option != null) {
            if (option.tryGetVariableValue("orm_commitPkSnapshot", opValue)) {
                commitPkSnapshot = Boolean.parseBoolean(opValue.getValue());
            }
            if (option.tryGetVariableValue("orm_removeDataCache", opValue)) {
                removeDataCache = Boolean.parseBoolean(opValue.getValue());
            }
        }

        // New keys come from the sequence for the entity's database route and are written into the
        // entities before the save.
        DBRoute rt = new DBRoute(type.getDBRouteKey());
        SequenceReader seqReader = new SequenceReader(rt);
        seqReader.autoSetPrimaryKey(dataEntities, type);
        // Keys are taken from the snapshots before save, so they show rows that already existed
        // and exclude keys that were just generated.
        Object[] updatePks = getUpdatePks(type, dataEntities);

        IDataManager dataManager = DataManagerUtils.getDataManager(type);
        dataManager.setCurrentUserId(RequestContext.get().getUserId());
        dataManager.setOption(option);
        dataManager.save(dataEntities, commitPkSnapshot);

        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        if (removeDataCache) {//如果需要从缓存中清除数据
            // With existing keys, only those entries are evicted. For inserts only, the type's
            // filter-based entries are cleared instead, since cached key lists for filters may now
            // be stale.
            if (updatePks.length > 0) {
                cacheManager.removeByPrimaryKey(updatePks);
            } else {
                cacheManager.removeByFilterDt();
            }
        }

        return dataEntities;
    }

    /**
     * @param type
     * @param dataEntities
     * @param commitPkSnapshot 是否提交快照
     */
    public static Object[] save(IDataEntityType type, Object[] dataEntities, boolean commitPkSnapshot) {
        // Encodes both flags as strings, because the main save reads them back with
        // Boolean.parseBoolean.
        OperateOption option = OperateOption.create();
        option.setVariableValue("orm_commitPkSnapshot", String.valueOf(commitPkSnapshot));
        option.setVariableValue("orm_removeDataCache", String.valueOf(true));
        return save(type, dataEntities, option);
    }

    /**
     * Default save commits the key snapshot and removes cache entries.
     */
    public static Object[] save(IDataEntityType type, Object[] dataEntities) {
        return save(type, dataEntities, true);
    }

    /**
     * 根据主键更新dynamicObject数据
     *
     * @param type
     * @param dataEntities
     */

    public static void update(IDataEntityType type, Object[] dataEntities) {
        OperateOption option = OperateOption.create();

        update(type, dataEntities, option);
    }

    /**
     * Null throws and empty returns early, like save. There is no alias check or key assignment,
     * so the entities need existing keys.
     */
    public static void update(IDataEntityType type, Object[] dataEntities, OperateOption option) {
        if (dataEntities == null) {
            throw new IllegalArgumentException("dataEntities");
        }
        if (dataEntities.length == 0) {
            return;
        }

        IDataManager dataManager = DataManagerUtils.getDataManager(type);
        dataManager.setCurrentUserId(RequestContext.get().getUserId());
        dataManager.setOption(option);
        dataManager.update(dataEntities);


        // Keys are read after the update. Without any, the type's filter cache is cleared as a
        // fallback.
        Object[] updatePks = getUpdatePks(type, dataEntities);

        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        if (updatePks.length > 0) {
            cacheManager.removeByPrimaryKey(updatePks);
        } else {
            cacheManager.removeByFilterDt();
        }
    }

    /**
     * Collects key values from each entity's snapshot entry whose table name matches the entity
     * alias, ignoring case.
     */
    private static Object[] getUpdatePks(IDataEntityType dt, Object[] dataEntities) {
        List<Object> pks = new ArrayList<>();
        for (int rowIndex = 0; rowIndex < dataEntities.length; rowIndex++) {
            PkSnapshotSet snapshotSetTemp = dt.getPkSnapshot(dataEntities[rowIndex]);
            if (snapshotSetTemp != null) {
                for (PkSnapshot item : snapshotSetTemp.Snapshots) {
                    // Only the first matching snapshot per entity is used. Snapshots for entry or
                    // other tables are skipped.
                    if (item.TableName.equalsIgnoreCase(dt.getAlias()))//当前实体主键
                    {
                        if (item.Oids != null) {
                            for (Object id : item.Oids) {
                                pks.add(id);
                            }
                        }
                        break;
                    }
                }
            }
        }
        return pks.toArray();
    }

    /// 根据主键删除单主键对象
    public static void delete(IDataEntityType type, Object[] pks) {

        IDataManager dataManager = DataManagerUtils.getDataManager(type);
        // Joins a surrounding transaction or starts one. On any throwable the handle is marked for
        // rollback and the error is rethrown.
        TXHandle h = TX.beginRequired();
        try {
            dataManager.delete(pks);
        } catch (Throwable e) {
            h.markRollback();
            throw e;
        } finally {
            h.close();
        }

        // The cache is cleared only after the transaction handle closes without error. A failed
        // delete leaves cache entries alone.
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        cacheManager.removeByPrimaryKey(pks);

    }

    /**
     * 根据过滤条件删除表中数据
     *
     * @param entityName
     * @param qFilters
     * @return 删除的行数
     */
    public static int delete(String entityName, QFilter[] qFilters) {
        IDataEntityType dt = EntityMetadataCache.getDataEntityType(entityName);
        String queryEntityName = entityName;
        String pkProperty = dt.getPrimaryKey().getName();
        int size = 0;
        ORM orm = ORM.create();
        // Reads only the primary key column for rows matching the filters, then deletes them all
        // in one call.
        try (DataSet ds = orm.queryDataSet("DeleteServiceHelper." + entityName, queryEntityName,
                pkProperty, qFilters, null)) {
            List<Object> pks = new ArrayList<Object>();
            Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                pks.add(iter.next().get(0));
                // The returned count is the number of key rows the query found, not a count
                // reported by the delete.
                size++;
            }
            delete(dt, pks.toArray());
        }

        return size;
    }

}
