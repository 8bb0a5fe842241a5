/*
 * Stores and reads combinations of flex field values. Saving joins a FlexEntireData into one
 * string. If a header row whose fvalue equals that string already exists, its id is reused.
 * Otherwise one header row is inserted into the entity's alias table, plus a child row for each
 * non-empty value: the _bd table takes long values and the _txt table takes text. The batch path
 * dedupes inputs by that string, queries which ones already exist, inserts the rest in batches and
 * then copies ids back onto the inputs. The read methods load a base data entity's flex entry rows
 * from cache or database, order them by seq when that field exists, and return the distinct
 * referenced ids.
 */
package kd.bos.flex;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlObject;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.util.StringUtils;

public class FlexService {

    private static Log log = LogFactory.getLog(FlexService.class);

    /**
     * Column name of the joined value in the header table and of the single value in both child
     * tables; it is also used as the parameter name and as the IN column when querying existing
     * rows.
     */
    private static final String FVALUE = "fvalue";

    /**
     * 保存弹性域
     *
     * @param flexEntityType
     * @param flexObject
     * @return 弹性域主键
     */
    public static long save(MainEntityType flexEntityType, DynamicObject flexObject) {
        // The flex object is turned into a FlexEntireData so that this method shares saveFlexData
        // with callers that build the data themselves.
        FlexEntireData fet = new FlexEntireData();
        fet.setFlexData(flexEntityType, flexObject);
        long flexId = saveFlexData(flexEntityType, fet);
        // 保存后清除该弹性域数据的缓存
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(flexEntityType);
        // This runs only after saveFlexData returns normally, so a failed insert leaves the cached
        // entry in place.
        cacheManager.removeByPrimaryKey(new Object[]{flexEntityType.getPrimaryKey().getValue(flexObject)});
        return flexId;

    }

    @Deprecated
    public static void addRefrenceCount(FlexEntityType flexEntityType, DynamicObject[] flexObjects) {
    }

    /**
     * Returns the header id for the data's joined string: 0 when the string is empty, the existing
     * fid when a header row already holds that exact string, and otherwise a newly generated id
     * after the header and child rows are inserted. On the reuse path setId is called on
     * flexEntireData itself; on the insert path the id is set on each FlexData instead.
     */
    public static long saveFlexData(MainEntityType flexEntityType, FlexEntireData flexEntireData) {

        String tableName = flexEntityType.getAlias();
        String concatData = flexEntireData.concatFlexData();
        // An empty joined string means there are no values, so nothing is stored and 0 is
        // returned.
        if (StringUtils.isEmpty(concatData)) {
            return 0;
        }
        String dbRouteKey = flexEntityType.getDBRouteKey();

        // Identical combinations share one header row, because the lookup is an exact match on
        // fvalue; saving the same values again returns the stored id instead of inserting.
        long id = getFlexdataId(concatData, tableName, dbRouteKey);
        if (id != 0L) {
            flexEntireData.setId(id);
            return id;
        }

        // 数据库弹性域，创建弹性域的自增主键
        long[] ids = DB.genLongIds(tableName, 1);

        List<SqlObject> sqlObjects = new ArrayList<>(16);

        // 添加横表
        String sql = String.format("insert into %s (fid, fvalue, fcreatetime) values (?, ?, ?)", tableName);
        SqlParameter[] params = new SqlParameter[]{
                new SqlParameter("fid", Types.BIGINT, ids[0]),
                new SqlParameter(FVALUE, Types.NCLOB, concatData),
                new SqlParameter("fcreatetime", Types.DATE, new Date())
        };
        sqlObjects.add(new SqlObject(sql, params));

        // One entry id is reserved for each FlexData even though zero or blank values are skipped
        // below. Because i advances only for rows that are inserted, skipped rows leave the tail
        // of entryIds unused.
        long[] entryIds = DB.genLongIds(tableName, flexEntireData.getFlexDatas().size());
        // 数据库弹性域按不同的后缀区分了表，先创建SQL，再一起执行
        int i = 0;
        for (FlexEntireData.FlexData data : flexEntireData.getFlexDatas()) {
            SqlParameter valParameter = null;
            if (data.getDbType() == FlexEntireData.FlexFieldDataType.LONG) {
                // A long value of 0 gets no child row. The value is read back through
                // String.valueOf, so a value that does not parse as a long throws
                // NumberFormatException here, before any SQL runs.
                if (Long.parseLong(String.valueOf(data.getValue())) == 0L) {
                    continue;
                }

                sql = String.format("insert into %s_bd (fentryid, fid, fflexfield, fvalue) values (?, ?, ?, ?)",
                        tableName);
                // 添加长整型，基础资料
                valParameter = new SqlParameter(FVALUE, Types.BIGINT, data.getValue());
            } else {
                // Blank text gets no child row, which mirrors the zero check for long values.
                if (StringUtils.isBlank(String.valueOf(data.getValue()))) {
                    continue;
                }
                // 添加文本
                sql = String.format("insert into %s_txt (fentryid, fid, fflexfield, fvalue) values (?, ?, ?, ?)",
                        tableName);
                valParameter = new SqlParameter(FVALUE, Types.NVARCHAR, data.getValue());
            }
            // The order matches the column list of both insert statements: entry id, header id,
            // property id, value.
            params = new SqlParameter[]{
                    new SqlParameter("fentryid", Types.BIGINT, entryIds[i++]),
                    new SqlParameter("fid", Types.BIGINT, ids[0]),
                    new SqlParameter("fflexpropid", Types.VARCHAR, data.getPropId()),
                    valParameter
            };
            sqlObjects.add(new SqlObject(sql, params));
        }

        // All statements run inside one new transaction block, so the header row and its child
        // rows are written together; the ids were generated beforehand, outside it.
        try (TXHandle h = TX.beginNew()) {

            for (SqlObject sqlObject : sqlObjects) {
                DB.execute(DBRoute.of(dbRouteKey), sqlObject.getSql(), sqlObject.getParams());
            }

        } catch (Throwable e) {
            // KDException and OrmException pass through unchanged; any other failure is wrapped as
            // a KDException with the SQL error code and the original message.
            if (e instanceof KDException) {
                throw (KDException) e;
            } else if (e instanceof OrmException) {
                throw (OrmException) e;
            } else {
                throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s.", e.getMessage()));
            }
        }

        // This is reached only when the transaction block completes without throwing, so FlexData
        // ids are set only after the rows were written.
        for (FlexEntireData.FlexData flexData : flexEntireData.getFlexDatas()) {
            flexData.setId(ids[0]);
        }
        return ids[0];
    }

    /**
     * @param flexTypeId        弹性域类型id
     * @param flexEntireDatas   提供的数据
     * @return 新增数据的id
     */
    public static List<Long> batchSaveFlexData(int flexTypeId, List<FlexEntireData> flexEntireDatas) {
        // Resolves the flex type id to its form number and then to the entity type, whose route
        // key and alias pick the database and the header table.
        FlexType ft = FlexEntityMetaUtils.getFlexType(flexTypeId);
        MainEntityType et = EntityMetadataCache.getDataEntityType(ft.getFormNumber());
        return batchSaveFlexData(et.getDBRouteKey(),et.getAlias(), flexEntireDatas);
    }

    @Deprecated
    public static List<Long> batchSaveFlexData(MainEntityType flexEntityType, List<FlexEntireData> flexEntireDatas) {
        return batchSaveFlexData(flexEntityType.getDBRouteKey(), flexEntityType.getAlias(), flexEntireDatas);
    }

    /**
     * 批量保存弹性域数据
     *
     * @param dbRouteKey
     * @param tableName         表名
     * @param flexEntireDatas   提供的数据
     * @return 新增数据的id
     */
    private static List<Long> batchSaveFlexData(String dbRouteKey, String tableName, List<FlexEntireData> flexEntireDatas) {
        List<Long> list = new ArrayList<>();
        // An empty input returns an empty list without touching the database.
        if (flexEntireDatas.size() <= 0) {
            return list;
        }

        // 有时可能会出现重复的
        Map<String, FlexEntireData> newFlexEntireDatas = new HashMap<>();
        // Because the map is keyed by the joined string, inputs with identical values collapse to
        // one entry (the last one wins), and inputs whose string is empty are dropped. Dropped
        // inputs with a non-empty string still get their id later through setFlexEntireDataId.
        for (FlexEntireData flexEntireData : flexEntireDatas) {
            String concatData = flexEntireData.concatFlexData();
            if (!StringUtils.isEmpty(concatData)) {
                newFlexEntireDatas.put(concatData, flexEntireData);
            }
        }

        if (newFlexEntireDatas.size() <= 0) {
            return list;
        }
        // 先查询这些数据是否已经创建好了，已存在的会从newFlexEntireDatas中移除
        Map<String, Long> valAndIdMap = queryExistsValAndIdMap(newFlexEntireDatas, tableName, dbRouteKey);
        // 如果所有都存在还需要记得向flexEntireDatas中设置id
        if (newFlexEntireDatas.size() > 0) {
            // 横表的批量添加参数
            List<Object[]> horizontalParams = getHorizontalParams(tableName, newFlexEntireDatas, valAndIdMap);
            // 纵表的批量添加参数
            Tuple<List<Object[]>, List<Object[]>> tpl = getVerticalParams(tableName, newFlexEntireDatas, valAndIdMap);
            // 长整型
            List<Object[]> verticalLongParams = tpl.item1;
            // 文本型
            List<Object[]> verticalStringParams = tpl.item2;
            // 开启事务向横表、纵表同时提交数据，事务提交完成后设置id
            try (TXHandle h = TX.requiresNew()) {
                // 批量提交横表
                if (horizontalParams.size() > 0) {
                    String horizontalSql = String.format("insert into %s (fid, fvalue, fcreatetime) values (?, ?, ?)", tableName);
                    DB.executeBatch(DBRoute.of(dbRouteKey), horizontalSql, horizontalParams);
                }
                // 批量提交纵表长整型
                if (verticalLongParams.size() > 0) {
                    String verticalLongSql = String.format("insert into %s_bd (fentryid, fid, fflexfield, fvalue) values (?, ?, ?, ?)", tableName);
                    DB.executeBatch(DBRoute.of(dbRouteKey), verticalLongSql, verticalLongParams);
                }
                // 批量提交纵表文本类型
                if (verticalStringParams.size() > 0) {
                    String verticalStringSql = String.format("insert into %s_txt (fentryid, fid, fflexfield, fvalue) values (?, ?, ?, ?)", tableName);
                    DB.executeBatch(DBRoute.of(dbRouteKey), verticalStringSql, verticalStringParams);
                }

            } catch (Throwable e) {
                if (e instanceof KDException) {
                    throw (KDException) e;
                } else if (e instanceof OrmException) {
                    throw (OrmException) e;
                } else {
                    throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s.", e.getMessage()));
                }
            }
            // 收集新增数据的id
            for (FlexEntireData flexEntireData : newFlexEntireDatas.values()) {
                list.add(flexEntireData.getId());
            }
        }
        // 重置flexEntireDatas，为了设置全部的id
        setFlexEntireDataId(flexEntireDatas, valAndIdMap);
        return list;
    }


    /**
     * 查询已存在的数据
     * @param newFlexEntireMap  此参数不可为null
     * @param tableName
     * @param dbRouteKey
     * @return
     */
    private static Map<String, Long> queryExistsValAndIdMap(Map<String, FlexEntireData> newFlexEntireMap, String tableName, String dbRouteKey) {
        // keySet is a live view of the map, and the handler below removes entries from that map.
        // The list copy is therefore taken first, so the IN clause contains every candidate
        // string.
        Set<String> keys = newFlexEntireMap.keySet();
        if (keys.isEmpty()) {
            return new HashMap<>();
        }
        // 数据库弹性域的Key
        List<Object> tableNames = new ArrayList<>(keys);
        SqlBuilder sql = new SqlBuilder();
        sql.append(String.format("select fid,fvalue from %s where ", tableName));
        // 拼接 in
        sql.appendIn(FVALUE, tableNames);
        // A single query with an IN list of all candidate strings. Each row maps its fvalue to its
        // fid, and if several rows hold the same fvalue, the last one read wins.
        Map<String, Long> resultMap = DB.query(DBRoute.of(dbRouteKey), sql, new ResultSetHandler<Map<String, Long>>() {
            public Map<String, Long> handle(ResultSet rs) throws SQLException {
                Map<String, Long> map = new HashMap<>(16);
                while (rs.next()) {
                    String val = rs.getString(2);
                    long fid = rs.getLong(1);
                    // Removing the found string from the caller's map is how batchSaveFlexData
                    // learns which candidates already exist.
                    newFlexEntireMap.remove(val);
                    map.put(val, fid);
                }
                return map;
            }
        });
        return resultMap;
    }

    /**
     * @param tableName
     * @param newFlexEntireDatas
     * @param valAndIdMap        此参数不可为null
     * @return
     */
    private static List<Object[]> getHorizontalParams(String tableName, Map<String, FlexEntireData> newFlexEntireDatas, Map<String, Long> valAndIdMap) {
        List<Object[]> horizontalParams = new ArrayList<>(16);
        // Reserves one header id for each remaining combination; the ids are used in the map's
        // iteration order.
        long[] ids = DB.genLongIds(tableName, newFlexEntireDatas.size());
        Date createTime = new Date();
        int i = 0;
        // 批量提交横表
        for (Map.Entry<String, FlexEntireData> entry : newFlexEntireDatas.entrySet()) {
            String concatData = entry.getKey();
            Long id = ids[i++];
            // getVerticalParams reads the id set on the data object here. Adding it to valAndIdMap
            // lets setFlexEntireDataId give the same id to duplicate inputs.
            entry.getValue().setId(id);
            valAndIdMap.put(concatData, id);
            horizontalParams.add(new Object[]{
                    id,
                    concatData,
                    createTime
            });
        }
        return horizontalParams;
    }

    /**
     * 获取纵表长整型参数，和文本类型参数
     *
     * @param tableName
     * @param newFlexEntireDatas
     * @param valAndIdMap
     * @return
     */
    private static Tuple<List<Object[]>, List<Object[]>> getVerticalParams(String tableName, Map<String, FlexEntireData> newFlexEntireDatas, Map<String, Long> valAndIdMap) {
        // Reserves one entry id for each FlexData across all remaining combinations, before any
        // zero or blank filtering; for example, two combinations with 3 and 2 values reserve 5
        // ids.
        int iRowCount = 0;
        for (FlexEntireData flexEntireData : newFlexEntireDatas.values()) {
            iRowCount += flexEntireData.getFlexDatas().size();
        }
        long[] entryIds = DB.genLongIds(tableName, iRowCount);

        int i = 0;
        List<Object[]> verticalLongParams = new ArrayList<>();
        List<Object[]> verticalStringParams = new ArrayList<>();
        for (FlexEntireData flexEntireData : newFlexEntireDatas.values()) {
            Long id = flexEntireData.getId();
            if (id == null) {
                continue;
            }
            for (FlexEntireData.FlexData data : flexEntireData.getFlexDatas()) {
                // The entry id is taken when params is built, before the zero and blank checks, so
                // a skipped value still uses up its id and leaves a gap in fentryid. This differs
                // from saveFlexData, which advances only for rows that are inserted.
                Object[] params = new Object[]{
                        entryIds[i++],
                        id,
                        data.getPropId(),
                        data.getValue()
                };
                // Values go into the _bd list when long and the _txt list otherwise, under the
                // same zero and blank rules as saveFlexData; a long value that does not parse
                // throws NumberFormatException.
                if (data.getDbType() == FlexEntireData.FlexFieldDataType.LONG) {
                    if (Long.parseLong(String.valueOf(data.getValue())) == 0L) {
                        continue;
                    }
                    // 添加长整型
                    verticalLongParams.add(params);
                } else {
                    // 添加文本
                    if (StringUtils.isBlank(String.valueOf(data.getValue()))) {
                        continue;
                    }
                    verticalStringParams.add(params);
                }
            }
        }
        return new Tuple<>(verticalLongParams, verticalStringParams);
    }

    /**
     * Looks up each input by its recomputed joined string. Inputs whose string is empty or is not
     * in the map keep their current id.
     */
    private static void setFlexEntireDataId(List<FlexEntireData> flexEntireDatas, Map<String, Long> valAndIdMap) {
        for (FlexEntireData flexEntireData : flexEntireDatas) {
            String concatData = flexEntireData.concatFlexData();
            Long id = valAndIdMap.get(concatData);
            if (id != null) {
                flexEntireData.setId(id);
            }
        }
    }

    /**
     * 查询弹性域所用的ID
     *
     * @param val
     * @param tableName
     * @param dbRouteKey
     * @return
     */
    private static long getFlexdataId(String val, String tableName, String dbRouteKey) {
        // Exact match on the joined value. Only the first row read is used, and 0 stands for no
        // match, because without a row ret keeps its initial value.
        String sql = String.format("select fid from %s where fvalue = ?", tableName);
        SqlParameter[] params = new SqlParameter[]{new SqlParameter("fkey", Types.NVARCHAR, val)};
        return DB.query(DBRoute.of(dbRouteKey), sql, params, new ResultSetHandler<Long>() {
            public Long handle(ResultSet rs) throws SQLException {
                Long ret = 0L;
                if (rs.next()) {
                    ret = rs.getLong(1);
                }
                return ret;
            }
        });
    }

    /**
     * 根据基础资料ID、弹性域fieldName获取弹性域值
     *
     * @param entityNumber
     * @param basePKVal
     * @param flexPropertyKey
     * @return
     */
    public static List<Long> getBaseUseFlexProperties(String entityNumber, Object basePKVal, String flexPropertyKey) {
        // Reads the base data from the cache, not the database.
        return getBaseUseFlexProperties(entityNumber, basePKVal, flexPropertyKey, false);
    }

    /**
     * 根据基础资料ID、实体flexPropertyKey获取弹性域值
     *
     * @param entityNumber
     * @param flexPropertyKey
     * @return
     */
    public static Map<Object, List<Long>> getBaseUseFlexProperties(String entityNumber, String flexPropertyKey, Object[] basePKVals) {

        // select limits the loaded type to the flex property and, when present, the entry's seq
        // field, so the read brings back only those fields.
        Set<String> select = new HashSet<>();
        select.add(flexPropertyKey);

        // The cast requires entityNumber to name a base data entity; any other entity type fails
        // here with ClassCastException.
        BasedataEntityType fullType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(entityNumber);
        DynamicProperty flexProp = (DynamicProperty) fullType.findProperty(flexPropertyKey);
        if (flexProp == null) {
            throw new KDException(BosErrorCode.nullError, String.format(
                    ResManager.loadKDString("基础资料%s的弹性域属性字段%s不存在", "FlexService_1", "bos-business-dao"),
                    entityNumber, flexPropertyKey));
        }
        // 检查弹性域属性是否有序号字段
        DataEntityPropertyCollection dpc = flexProp.getParent().getProperties();
        boolean hasSeq = false;
        for (IDataEntityProperty dp : dpc) {
            if ("seq".equals(dp.getName())) {
                // 使BusinessDataReader加载时自动带出序号字段
                select.add(flexProp.getParent().getName() + ".seq");
                hasSeq = true;
                break;
            }
        }

        DynamicObjectType type = EntityMetadataCache.getSubDataEntityType(entityNumber, select);

        // Pks not found in the cache are simply absent from the returned map; an exception is
        // raised only when none of them are found.
        Map<Object, DynamicObject> dataMap = BusinessDataReader.loadFromCache(basePKVals, type, false);
        if (dataMap.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            // The message lists at most the first five ids followed by "...": with 8 ids it shows
            // the first 5, and with 3 ids it shows all 3. A null element would throw
            // NullPointerException while the message is being built.
            int size = 5;
            if (basePKVals.length < 5) {
                size = basePKVals.length;
            }
            for (int i = 0; i < size; i++) {
                ids.append(basePKVals[i].toString()).append(",");
            }
            ids.append("...");
            throw new KDException(BosErrorCode.nullError,
                    String.format(
                            ResManager.loadKDString("%s基础资料id： %s在表%s中不存在!", "FlexService_0", "bos-business-dao"),
                            entityNumber, ids,
                            type.getAlias()));
        }

        Map<Object, List<Long>> map = new HashMap<>(16);
        // Each found pk gets its own list, built the same way as in the single-pk overload.
        for (Map.Entry<Object, DynamicObject> entry : dataMap.entrySet()) {
            DynamicObject data = entry.getValue();
            DynamicObjectCollection flexPropertyCollection = (DynamicObjectCollection) data
                    .get(flexProp.getParent().getName());
            if (hasSeq) {
                // Rows are ordered by seq so the returned ids follow the configured order. A copy
                // is sorted, so the cached collection keeps its own order.
                flexPropertyCollection = (DynamicObjectCollection) flexPropertyCollection.clone();
                flexPropertyCollection.sort(new Comparator<DynamicObject>() {
                    public int compare(DynamicObject o1, DynamicObject o2) {
                        // Ascending by seq: a negative difference puts o1 first.
                        return o1.getInt("seq") - o2.getInt("seq");
                    }
                });
            }
            List<Long> flexPropertyIds = new ArrayList<>();
            for (DynamicObject dynamicObject : flexPropertyCollection) {
                // The id is read through the BasedataProp's reference id property. Null ids are
                // skipped, and contains keeps only the first occurrence. Example: rows with seq 2
                // and id 7, seq 1 and id 9, and seq 3 and id 7 give [9, 7].
                Long pk = (Long) dynamicObject.get(((BasedataProp) flexProp).getRefIdPropName());
                if (pk != null && !flexPropertyIds.contains(pk)) {
                    flexPropertyIds.add(pk);
                }
            }
            map.put(entry.getKey(), flexPropertyIds);
        }
        return map;
    }

    /**
     * @param entityNumber
     * @param basePKVal       字符类型
     * @param flexPropertyKey
     * @param fromDB          true:从数据库获取基础资料值，false：从缓存里获取
     * @return
     */
    @Deprecated
    public static List<Long> getBaseUseFlexProperties(String entityNumber, Object basePKVal, String flexPropertyKey,
                                                      boolean fromDB) {

        Set<String> select = new HashSet<>();
        select.add(flexPropertyKey);

        BasedataEntityType fullType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(entityNumber);
        DynamicProperty flexProp = (DynamicProperty) fullType.findProperty(flexPropertyKey);
        if (flexProp == null) {
            throw new KDException(BosErrorCode.nullError, String.format(
                    ResManager.loadKDString("基础资料%s的弹性域属性字段%s不存在", "FlexService_1", "bos-business-dao"),
                    entityNumber, flexPropertyKey));
        }
        // 检查弹性域属性是否有序号字段
        DataEntityPropertyCollection dpc = flexProp.getParent().getProperties();
        boolean hasSeq = false;
        for (IDataEntityProperty dp : dpc) {
            if ("seq".equals(dp.getName())) {
                // 使BusinessDataReader加载时自动带出序号字段
                select.add(flexProp.getParent().getName() + ".seq");
                hasSeq = true;
                break;
            }
        }
        DynamicObjectType type = EntityMetadataCache.getSubDataEntityType(entityNumber, select);
        DynamicObject data = null;
        // When fromDB is true, one row is read with loadSingle; otherwise the cache path takes the
        // only value of a one-element map.
        if (fromDB) {
            data = BusinessDataReader.loadSingle(basePKVal, type, Boolean.FALSE);
        } else {
            Map<Object, DynamicObject> dataMap = BusinessDataReader.loadFromCache(new Object[]{basePKVal}, type, false);
            if (!dataMap.isEmpty()) {
                data = dataMap.values().toArray(new DynamicObject[0])[0];
            }
        }
        if (data == null) {
            throw new KDException(BosErrorCode.nullError,
                    String.format(
                            ResManager.loadKDString("%s基础资料id： %s在表%s中不存在!", "FlexService_0", "bos-business-dao"),
                            entityNumber, basePKVal,
                            type.getAlias()));
        }

        DynamicObjectCollection rows1 = (DynamicObjectCollection) data.get(flexProp.getParent().getName());
        // 副本
        DynamicObjectCollection rows = (DynamicObjectCollection) rows1.clone();
        // 不能重排缓存中DynamicObjectCollection的序号，故在副本进行排序
        if (hasSeq) {
            rows.sort(new Comparator<DynamicObject>() {
                public int compare(DynamicObject o1, DynamicObject o2) {
                    return o1.getInt("seq") - o2.getInt("seq");
                }
            });
        }
        List<Long> flexPropertyIds = new ArrayList<>();
        for (DynamicObject dynamicObject : rows) {
            // ref+id
            Long pk = (Long) dynamicObject.get(((BasedataProp) flexProp).getRefIdPropName());
            if (pk != null && !flexPropertyIds.contains(pk)) {
                flexPropertyIds.add(pk);
            }
        }
        return flexPropertyIds;
    }

    /**
     * 批量获取基础资料的弹性域
     *
     * @param entityNumber 基础资料编码
     * @param pkVals       基础资料ID
     * @return
     */
    public static Map<Object, List<Long>> getFlexProperties(String entityNumber, Object[] pkVals) {
        // Unlike getBaseUseFlexProperties, this method works out the property key itself and
        // returns an empty map, instead of throwing, when none of the pks are found in the cache.
        BasedataEntityType fullType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(entityNumber);
        // 弹性域属性可能为空，故使用getBDFlexPropertyKey方法获取
        String flexPropertyKey = getBDFlexPropertyKey(fullType);
        DynamicProperty baseEnableFlex = (DynamicProperty) fullType.findProperty(flexPropertyKey);
        if (baseEnableFlex == null) {
            throw new KDException(BosErrorCode.nullError, String.format(
                    ResManager.loadKDString("基础资料%s的弹性域属性字段%s不存在", "FlexService_1", "bos-business-dao"),
                    entityNumber, flexPropertyKey));
        }
        DataEntityPropertyCollection dpc = baseEnableFlex.getParent().getProperties();
        boolean hasSeq = false;
        Set<String> select = new HashSet<>();
        select.add(flexPropertyKey);
        for (IDataEntityProperty dp : dpc) {
            if ("seq".equals(dp.getName())) {
                select.add(baseEnableFlex.getParent().getName() + ".seq");
                hasSeq = true;
                break;
            }
        }
        DynamicObjectType type = EntityMetadataCache.getSubDataEntityType(entityNumber, select);
        Map<Object, DynamicObject> dataMap = BusinessDataReader.loadFromCache(pkVals, type, false);
        Map<Object, List<Long>> ret = new HashMap<>();
        if (dataMap.isEmpty()) {
            return ret;
        }
        for (Map.Entry<Object, DynamicObject> entry : dataMap.entrySet()) {
            DynamicObjectCollection rows1 = (DynamicObjectCollection) entry.getValue()
                    .get(baseEnableFlex.getParent().getName());
            //副本
            DynamicObjectCollection rows = (DynamicObjectCollection) rows1.clone();
            if (hasSeq) {
                rows.sort(new Comparator<DynamicObject>() {
                    public int compare(DynamicObject o1, DynamicObject o2) {
                        return o1.getInt("seq") - o2.getInt("seq");
                    }
                });
            }

            // The reference id property is looked up once from the entry type and then read with
            // getDTValueFast for each row, rather than being found by name for every row.
            DynamicProperty refProp = rows.getDynamicObjectType()
                    .getProperty(((BasedataProp) baseEnableFlex).getRefIdPropName());
            List<Long> flexPropertyIds = new ArrayList<>(16);
            for (DynamicObject dynamicObject : rows) {
                Long pk = (Long) refProp.getDTValueFast(dynamicObject);
                if (pk != null && !flexPropertyIds.contains(pk)) {
                    flexPropertyIds.add(pk);
                }
            }
            ret.put(entry.getKey(), flexPropertyIds);
        }
        return ret;
    }

    /**
     * Returns the entity's own flex property key. When that key is blank and getMasteridType()
     * returns 2, it falls back to the flex property of the master id property's base data type;
     * otherwise the blank key is returned as it is.
     */
    private static String getBDFlexPropertyKey(BasedataEntityType baseEntityType) {
        String baseDataFlexPropertyKey = baseEntityType.getFlexProperty();
        if (StringUtils.isBlank(baseDataFlexPropertyKey)) {
            if (baseEntityType.getMasteridType() == 2) {
                // 从主资料类型上取弹性域属性
                BasedataProp masterProp = (BasedataProp) baseEntityType
                        .getProperty(baseEntityType.getMasteridPropName());
                baseDataFlexPropertyKey = ((BasedataEntityType) masterProp.getComplexType()).getFlexProperty();
            }
        }
        return baseDataFlexPropertyKey;
    }
}
