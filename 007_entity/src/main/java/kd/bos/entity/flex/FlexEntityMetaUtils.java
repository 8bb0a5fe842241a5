/*
 * Reads flexible-field (flex) metadata from the basedata database and turns it into runtime
 * property definitions. Flex types and flex properties are looked up first in the ORM entity
 * cache. On a miss they are read through the data manager, then completed with localized names and
 * organization function numbers from direct SQL queries before being cached. createProperty maps
 * one flex property to a basedata, organization, assistant-data or text property.
 * getBasedataPropFlexEntityType builds the whole flex entity type by reflectively calling a
 * metadata class loaded by name, while four static switches filled from system properties are
 * exposed through getters.
 */
package kd.bos.entity.flex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.validate.BillStatus;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.datamanager.DataManagerUtils;
import kd.bos.orm.datamanager.IDataManager;
import kd.bos.orm.datamanager.ReadWhere;
import kd.bos.orm.query.QFilter;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.ExceptionUtils;

/**
 * 弹性域实体元数据的工具类
 */
public class FlexEntityMetaUtils {

    /**
     * Resource project name passed to ResManager.loadKDString for every localized error message
     * raised below.
     */
    private static final String BOS_ENTITY_CORE = "bos-entity-core";
    private static Log log = LogFactory.getLog(FlexEntityMetaUtils.class);                                           // 内部日志类

    private static String flex_log_out = "flex.log.out";                                                            // 配置项，是否输出flex相关调用的日志，这里配置的是key名称
    /**
     * Written by the static initializer and its change listener; outLog checks it before each
     * write, so when it is false the log calls cost only the string formatting done by the caller.
     */
    private static boolean enableOutLog = false;                                                                    // 是否输出日志

    private static String flex_openflex_serverside = "flex.openflex.serverside";                                    // 配置项，是否启用服务端开关，这里配置的是key名称
    private static boolean serverSideOpen = true;                                                                   // 服务端开关初始值

    private static String flex_cache_release = "flex.cache.release";                                                // 配置项，运行时元数据动态释放（缺省打开）
    /**
     * The declared false is overwritten with true in the static initializer, so the
     * flex.cache.release property itself is only read once a change is reported for that key.
     */
    private static boolean flexCacheRelease = false;                                                                // 释放缓存开关

    private static String flex_list_batchload = "flex.list.batchload";                                              // 配置项:flex列表批量加载拉开关（缺省打开）
    private static boolean flexListBatchLoad = true;                                                                // flex列表批量加载拉开关

    // 使用静态变量，在下面添加监听
    static {

        // 异常日志开关负责输出调试信息
        enableOutLog = Boolean.parseBoolean(System.getProperty(flex_log_out));
        // Each listener ignores the newValue argument and rereads the system property, so the flag
        // takes whatever System.getProperty returns at notification time.
        ConfigurationUtil.observeChange(flex_log_out, new ConfigurationChangeListener() {
            @Override
            public void onChange(Object key, Object newValue) {
                enableOutLog = Boolean.parseBoolean(System.getProperty(flex_log_out));
            }
        });

        // 服务端中心开关，"true"(默认)，则开启，否则禁用
        serverSideOpen = Boolean.parseBoolean(System.getProperty(flex_openflex_serverside,"true"));
        ConfigurationUtil.observeChange(flex_openflex_serverside, new ConfigurationChangeListener() {
            @Override
            public void onChange(Object key, Object newValue) {
                serverSideOpen = Boolean.parseBoolean(System.getProperty(flex_openflex_serverside));
            }
        });

        // 特性开关-运行时元数据动态释放（缺省打开）
        flexCacheRelease = true;
        ConfigurationUtil.observeChange(flex_cache_release, new ConfigurationChangeListener() {
            @Override
            public void onChange(Object key, Object newValue) {
                flexCacheRelease = Boolean.parseBoolean(System.getProperty(flex_cache_release));
            }
        });

        // 特性开关-flex列表批量加载（缺省打开）
        flexListBatchLoad = Boolean.parseBoolean(System.getProperty(flex_list_batchload, "true"));
        ConfigurationUtil.observeChange(flex_list_batchload, new ConfigurationChangeListener() {
            @Override
            public void onChange(Object key, Object newValue) {
                flexListBatchLoad = Boolean.parseBoolean(System.getProperty(flex_list_batchload));
            }
        });
    }

    /**
     * 异常日志输出开关
     * @return
     */
    public static boolean isOutLog() {
        return enableOutLog;
    }

    /**
     * 服务端开关，开启/关闭弹性域
     * @return
     */
    public static boolean isServerSideOpen() {
        return serverSideOpen;
    }

    /**
     * 运行时元数据动态释放
     */
    public static boolean isFlexCacheRelease() {
        return flexCacheRelease;
    }
    
    /**
     * flex列表批量加载拉开关
     */
    public static boolean isFlexListBatchLoad() {
        return flexListBatchLoad;
    }

    /**
     * 异常日志输出
     * @param className
     * @param method
     * @param info
     */
    public static void outLog(String className, String method, String info) {
        if (enableOutLog) {
            // Written at error level whenever the switch is on, in the form Class.method.info:
            // text, for example FlexEntityMetaUtils.getFlexProperty.info: cache:id=5, name=....
            log.error(String.format("%s.%s.info: %s", className, method, info));
        }
    }

    /**
     * 清理弹性域实体元数据缓存（当前为空实现）
     */
    public static void clearFlexEntityMeta(){
    }

    /**
     * 获取弹性域类型数据
     * @param id 弹性域类型标识
     * @return 返回弹性域类型数据
     */
    public static FlexType getFlexType(int id) {
        IDataEntityType type = OrmUtils.getDataEntityType(FlexType.class);
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);

        // The cache is keyed by the boxed Integer id, so the int passed to cacheMap.get autoboxes
        // to the same key type and a hit returns with no database access.
        Map<Object, Object> cacheMap = cacheManager.get(new Integer[]{id});
        FlexType dataEntity = (FlexType) cacheMap.get(id);
        if (dataEntity != null) {
            return dataEntity;
        }

        // On a cache miss the entity is read through the ORM data manager, then its name is filled
        // for the current request language before caching, so later hits return that name without
        // querying again.
        IDataManager dataManager = DataManagerUtils.getDataManager(type);
        FlexType flexType = (FlexType)dataManager.read(id);

        // 组装名称
        String sql = "select FNAME from T_BAS_FLEX_L where FID = ? and FLOCALEID = ?";
        SqlParameter[] parameters = new SqlParameter[]{
                new SqlParameter("FID", Types.INTEGER, id),
                new SqlParameter("FLOCALEID", Types.VARCHAR, RequestContext.get().getLang().toString())
        };
        // Only the first matching row is taken; when no row exists for this language the name
        // stays the empty string rather than null.
        String name = DB.query(DBRoute.basedata, sql, parameters, new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws SQLException {
                String name = "";
                while (rs.next()) {
                    name = rs.getString("FNAME");
                    break;
                }
                return name;
            }
        });
        flexType.setName(name);

        // The completed type, name included, is stored so the next call for the same id is served
        // from the cache.
        cacheManager.put(new FlexType[]{flexType});
        return flexType;
    }

    /**
     * 获取弹性域属性数据
     * @param flexTypeId 弹性域类型ID
     * @return
     */
    public static List<FlexProperty> getFlexProperties(int flexTypeId) {
        // Filters by type id, audited status C and FENABLE other than "0"; unlike the lookups by
        // id or flex field, this path neither reads nor fills the cache.
        List<SqlParameter> params = new ArrayList<>();
        params.add(new SqlParameter("FID", Types.BIGINT, flexTypeId));
        params.add(new SqlParameter("FSTATUS", Types.VARCHAR, BillStatus.C.name()));
        params.add(new SqlParameter("FENABLE", Types.VARCHAR, "0"));

        ReadWhere rw = new ReadWhere(" FID = ? AND FSTATUS = ? AND FENABLE <> ? ", params);

        IDataEntityType type = OrmUtils.getDataEntityType(FlexProperty.class);
        return getFlexPropertiesByWhere(type, rw);
    }


    /**
     * 根据弹性域属性id，获取弹性域属性
     * @param propertyIds 弹性域属性id
     * @return
     */
    public static List<FlexProperty> getFlexProperty(List<Long> propertyIds) {
        IDataEntityType type = OrmUtils.getDataEntityType(FlexProperty.class);

        // 优先从缓存读取数据
        List<FlexProperty> list = new ArrayList<>();
        FlexEntityMetaUtils.outLog("FlexEntityMetaUtils", "getFlexProperty", String.format("flex getFlexProperty: id = %s", propertyIds.toString()));
        // Splits the requested ids into cache hits and misses; only the misses go to the database,
        // e.g. ids [1,2,3] with 2 cached reads just 1 and 3.
        DataEntityCacheManager cm = new DataEntityCacheManager(type);
        Long[] ids = propertyIds.toArray(new Long[propertyIds.size()]);
        Map<Object, Object> cacheMap = cm.get(ids);
        List<Long> notCacheIds = new ArrayList<>();
        for (Long id:ids) {
            Object entity = cacheMap.get(id);
            if (entity == null) {
                notCacheIds.add(id);
            } else {
                list.add((FlexProperty)entity);
                FlexEntityMetaUtils.outLog("FlexEntityMetaUtils", "getFlexProperty", String.format("cache:id=%s, name=%s", ((FlexProperty) entity).getId(), ((FlexProperty) entity).getName()));
            }
        }

        if (!notCacheIds.isEmpty()) {
            IDataManager dataManager = DataManagerUtils.getDataManager(type);
            Object[] objects = dataManager.read(notCacheIds);
            list.addAll(convertFlexProperty(objects));
            // Re-puts the whole combined list, previously cached entries included, not only the
            // freshly read ones; nothing is written when every id was a hit.
            cm.put(list.toArray(new FlexProperty[0]));
        }

        // 根据字段顺序号排序
        list.sort(new Comparator<FlexProperty>() {
            @Override
            public int compare(FlexProperty o1, FlexProperty o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });

        return list;
    }

    /**
     * 根据FlexField获取唯一的扩展域属性
     * @return 一个FlexProperty
     */
    public static FlexProperty getFlexProperty(String flexField) {
        IDataEntityType type = OrmUtils.getDataEntityType(FlexProperty.class);
        DataEntityCacheManager cm = new DataEntityCacheManager(type);

        // Here the cache is keyed by the flex field string, the same key putByNumbers fills under
        // the "FlexField" number property below; exactly one hit is returned directly.
        Map<Object, Object> cacheMap = cm.getByNumbers(new String[]{flexField});
        if (cacheMap.size() == 1) {
            return (FlexProperty)cacheMap.get(flexField);
        }

        List<SqlParameter> params = new ArrayList<>();
        params.add(new SqlParameter("FFLEXFIELD", Types.VARCHAR, flexField));
        ReadWhere rw = new ReadWhere(" FFLEXFIELD = ? ", params);
        // Zero or several cache hits fall through to a database read filtered on FFLEXFIELD, which
        // also fills names and sorts by index.
        List<FlexProperty> list = getFlexPropertiesByWhere(type, rw);
        if (list.size() == 1) {
            // Only a unique match is cached; no match raises nullError and several matches raise
            // the generic bOS error, both naming the flex field.
            cm.putByNumbers("FlexField", new FlexProperty[]{list.get(0)});
            return list.get(0);
        }

        if (list.isEmpty()) {
            throw new KDException(BosErrorCode.nullError, new Object[]{String.format(ResManager.loadKDString("弹性域属性的弹性域字段%s不存在！", "FlexEntityMetaUtils_0", BOS_ENTITY_CORE), flexField)});
        }

        throw new KDException(BosErrorCode.bOS, new Object[]{String.format(ResManager.loadKDString("弹性域属性的弹性域字段%s有多个值！", "FlexEntityMetaUtils_1", BOS_ENTITY_CORE), flexField)});
    }

    /**
     * 创建弹性域的属性
     * @param flexFieldKey
     * @param flexProperty
     * @return
     */
    public static DynamicProperty createProperty(String flexFieldKey, FlexProperty flexProperty) {
        String propertyName = flexProperty.getNumber();
        String valueType = flexProperty.getValueType();
        String fieldKey = flexProperty.getFlexField();
        // Runtime property name built from both keys, e.g. flexFieldKey flex1 and flex field f01
        // give $$flex1__f01; the plain flex field becomes the alias.
        String flexKey = String.format("$$%s__%s", flexFieldKey, fieldKey);

        DynamicProperty property = null;
        // valueType selects the kind: "1" basedata (or organization when an org function is set),
        // "2" assistant data, "3" text; any other value raises bOSNotImplemented.
        if ("1".equals(valueType)) {
            String valueSourceNumber = flexProperty.getValueSource();
            // A basedata flex property must name its source entity; the number is resolved through
            // EntityMetadataCache and cast to BasedataEntityType.
            if (StringUtils.isBlank(valueSourceNumber)) {
                throw new KDException(BosErrorCode.bOS, new Object[]{String.format(ResManager.loadKDString("属性%s未定义值来源。", "FlexEntityMetaUtils_2", BOS_ENTITY_CORE), propertyName)});
            }

            BasedataEntityType sourceType = (BasedataEntityType)EntityMetadataCache.getDataEntityType(valueSourceNumber);

            // A nonzero org function yields an OrgProp carrying the function number that
            // convertFlexProperty filled in; the casts to BasedataProp that follow are applied in
            // both branches.
            if (flexProperty.getOrgFunc() != 0) {
                property = new OrgProp();
                ((OrgProp)property).setOrgFunc(flexProperty.getOrgFuncNumber());
            } else {
                property = new BasedataProp();
            }

            property.setAlias(fieldKey);
            property.setDisplayName(flexProperty.getName());

            // The source type's number property and entity name are copied so the field refers to
            // the basedata by its code property and its entity.
            String numberPropKey = sourceType.getNumberProperty();
            sourceType.getNameProperty();
            // BasedataProp number字段
            ((BasedataProp)property).setNumberProp(numberPropKey);
            ((BasedataProp)property).setName(flexKey);
            // 基础资料实体类的名字
            ((BasedataProp)property).setBaseEntityId(sourceType.getName());

            // 展示格式：名称 or 名称（编码)
            FlexProperty.DisplayStyle displayStyle = flexProperty.getDisplayStyle();
            ((BasedataProp)property).setDisplayProp(displayStyle.getDisplayProperty().toString());

            ((BasedataProp)property).setComplexType(sourceType);

        } else if ("2".equals(valueType)) {
            // 辅助资料
            property = new AssistantProp();
            property.setAlias(fieldKey);
            property.setDisplayName(flexProperty.getName());
            ((AssistantProp)property).setAsstTypeId(flexProperty.getAssistantType());
            ((BasedataProp)property).setName(flexKey);
            // Assistant data always uses the bos_assistantdata_detail entity as its complex type;
            // AssistantProp is cast to BasedataProp for the shared name and entity setters.
            BasedataEntityType sourceType = (BasedataEntityType)EntityMetadataCache.getDataEntityType("bos_assistantdata_detail");
            ((BasedataProp)property).setBaseEntityId("bos_assistantdata_detail");
            ((BasedataProp)property).setComplexType(sourceType);
        } else if ("3".equals(valueType)) {
            // 文本
            property = new TextProp();
            property.setAlias(fieldKey);
            property.setDisplayName(flexProperty.getName());
            ((TextProp)property).setName(flexKey);
        } else {
            throw new KDException(BosErrorCode.bOSNotImplemented, new Object[]{ResManager.loadKDString("未实现", "FlexEntityMetaUtils_3", BOS_ENTITY_CORE)});
        }

        return property;
    }

    /**
     * Shared by the status and flex-field queries: reads with the given where clause, fills names
     * and org function numbers through convertFlexProperty, then sorts ascending by index.
     */
    private static List<FlexProperty> getFlexPropertiesByWhere(IDataEntityType type, ReadWhere rw) {
        IDataManager dataManager = DataManagerUtils.getDataManager(type);
        Object[] flexPropertyObject = dataManager.read(rw);
        List<FlexProperty> list = convertFlexProperty(flexPropertyObject);

        // 根据字段顺序号排序
        list.sort(new Comparator<FlexProperty>() {
            @Override
            public int compare(FlexProperty o1, FlexProperty o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });

        return list;
    }

    private static List<FlexProperty> convertFlexProperty(Object[] flexPropertyObject) {
        // Empty input returns an empty list before either SQL query runs.
        List<FlexProperty> list = new ArrayList<>(20);
        if (flexPropertyObject.length == 0) {
            return list;
        }

        StringBuilder ids = new StringBuilder();
        // The org function map is loaded on every call and applied to each property whose org
        // function is set and nonzero; an id absent from the map sets a null number.
        Map<Long,String> map = getOrgBizFuncList();
        for (Object obj:flexPropertyObject) {
            // Each id is followed by a comma, e.g. 5,8, and selectFlexPropertyName drops the final
            // comma to build its IN list.
            ids.append(((FlexProperty)obj).getId()).append(',');
            // 组装组织职能
            Long orgFunc = ((FlexProperty)obj).getOrgFunc();
            if (orgFunc != null && orgFunc != 0) {
                ((FlexProperty)obj).setOrgFuncNumber(map.get(orgFunc));
            }
        }

        Map<Long,LocaleString> nameMap = selectFlexPropertyName(ids);
        for (Object obj:flexPropertyObject) {
            FlexProperty fp = (FlexProperty)obj;
            LocaleString name = nameMap.get(fp.getId());
            // A property is rejected only when it has no localized name row at all and its GLName
            // is blank; with a nonblank GLName a null name is accepted and set.
            if (name == null && StringUtils.isBlank(fp.getGLName())) {
                throw new KDException(BosErrorCode.variableNotValid,
                        new Object[]{String.format(ResManager.loadKDString("flex属性%s的当前语言%s对应的属性名为空。", "FlexEntityMetaUtils_4", BOS_ENTITY_CORE),
                                fp.getId(), RequestContext.get().getLang().toString())});
            }

            fp.setName(name);
            list.add(fp);
        }

        return list;
    }

    /**
     * 获取基础资料属性类型的弹性域类元数据
     * @param formNumber 单据
     * @param flexFieldKey FlexField属性
     * @param flexTypeId 弹性域类型ID
     * @return 动态实体元数据
     */
    public static FlexEntityType getBasedataPropFlexEntityType(
            String formNumber, String flexFieldKey, int flexTypeId, List<Long> propertyIds) {
        CreateFlexMetaArgs args = new CreateFlexMetaArgs(formNumber , flexFieldKey , flexTypeId , propertyIds);
        return getBasedataPropFlexEntityType(args);
    }

    /**
     * 获取基础资料属性类型的弹性域类元数据
     * @param args 参数
     * @return 返回弹性域类元数据
     */
    public static FlexEntityType getBasedataPropFlexEntityType(CreateFlexMetaArgs args) {
        return getFlexMeta(args);
    }

    private static FlexEntityType getFlexMeta(CreateFlexMetaArgs args) {
        // 使用动态加载类的方式，避免对BOS-metadata的编译时依赖
        Object ret = null;
        FlexEntityMeta flexEntityMeta = new FlexEntityMeta();
        flexEntityMeta.propertyIds = args.getPropertyIds();
        try {
            // The metadata class is loaded by name and invoked by reflection: its
            // CreateFlexMetaArgs constructor receives args and getDataEntityType's result is cast
            // to FlexEntityType.
            Class<?> flexMeta = Class.forName("kd.bos.metadata.flex.RuntimeFlexMeta");
            Method getDataEntityType = flexMeta.getMethod("getDataEntityType");
            try {
                Object flexMetaInstance = flexMeta.getConstructor(CreateFlexMetaArgs.class).newInstance(args);
                ret = getDataEntityType.invoke(flexMetaInstance);
                return (FlexEntityType)ret;
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | InstantiationException e) {
                String msg = e.getMessage();
                // InvocationTargetException and similar wrappers can carry a null message, so the
                // stack trace text is used for the error instead.
                if (msg == null){ msg = ExceptionUtils.getExceptionStackTraceMessage(e); }
                throw new KDException(e , BosErrorCode.cannotLoadBeanClass, new Object[] { msg });
            }
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException e) {
            // A missing class or method is reported with the same cannotLoadBeanClass code as
            // failures during construction or invocation, with the cause attached.
            throw new KDException(e , BosErrorCode.cannotLoadBeanClass, new Object[] { e.getMessage() });
        }
    }

    /**
     * 辅助函数，获取Flex属性在Map中的key
     * @param formKey
     * @param flexFieldKey
     * @return
     */
    static String getCacheKey(String formKey, String flexFieldKey) {
        // Key format shared with FlexEntityMetaCollection, e.g. form bill01 and field flex1 give
        // bill01_flex_flex1.
        return String.format("%s_flex_%s", formKey, flexFieldKey);
    }

    /**
     * 获取弹性域属性的多语言名称
     * @param ids 弹性域属性id列表，以逗号结尾
     * @return
     */
    private static Map<Long, LocaleString> selectFlexPropertyName(StringBuilder ids) {
        if (ids.length() > 0) {
            // Trims the trailing comma, e.g. 5,8, becomes 5,8; the ids are the numeric values
            // appended by convertFlexProperty and go straight into the IN list with no parameters.
            String sql = String.format("select FENTRYID, FLOCALEID, FNAME from T_BAS_FLEX_PROPERTY_L where FENTRYID in (%s) ", ids.toString().substring(0, ids.length() - 1));
            return DB.query(DBRoute.basedata, sql, null, new ResultSetHandler<Map<Long, LocaleString>>() {

                @Override
                public Map<Long, LocaleString> handle(ResultSet rs) throws SQLException {
                    Map<Long, LocaleString> nameMap = new HashMap<>();

                    // Rows arrive one per entry and locale; all rows of one entry are gathered
                    // into a single LocaleString keyed by locale id, a repeated locale overwriting
                    // the earlier name.
                    while (rs.next()) {
                        Long flexPropId = rs.getLong(1);
                        LocaleString name = nameMap.get(flexPropId);
                        if (name == null) {
                            name = new LocaleString();
                            nameMap.put(flexPropId, name);
                        }
                        name.setItem(rs.getString(2), rs.getString(3));
                    }

                    return nameMap;
                }
            });
        }

        // No ids yields an empty map without a query.
        return new HashMap<>();
    }

    /**
     * 获取组织职能
     * @return
     */
    private static Map<Long, String> getOrgBizFuncList() {
        QFilter f1 = new QFilter("isbasetype", "=", "1");
        QFilter f3 = new QFilter("fnumber", "not in", new String[]{"14", "07"});
        QFilter[] filters = new QFilter[]{f1, f3};
        // Selects organization functions flagged FIsBaseType = '1'; the handler maps each fid to
        // its fnumber, which convertFlexProperty stores as the property's org function number.
        String sql = "select fid, fnumber from t_ORG_BizList where FIsBaseType = '1'";
        return (Map)DB.query(DBRoute.basedata, sql, null, new ResultSetHandler<Map<Long, String>>() {

            @Override
            public Map<Long, String> handle(ResultSet rs) throws Exception {
                Map<Long, String> map = new HashMap<>(16);

                while (rs.next()) {
                    Long id = rs.getLong(1);
                    String number = rs.getString(2);
                    // A repeated fid keeps the last number read.
                    map.put(id,number);
                }

                return map;
            }

        });
    }

    /**
     * 缓存弹性域实体元数据
     */
    private static class FlexEntityMeta{
        /**
         * Compared order-insensitively against requested id lists by FlexEntityMetaCollection.get
         * to pick the matching entry.
         */
        List<Long> propertyIds;                 //弹性域属性列表
        FlexEntityType flexEntityType;          //生成的弹性域实体元数据

        /**
         * Starts with an empty FlexEntityType.
         */
        FlexEntityMeta() {
            this.flexEntityType = new FlexEntityType();
        }
    }

    /**
     * 缓存弹性域实体元数据列表，key是（formKey_flex_flexFieldKey)，value是（弹性域字段信息列表+弹性域实体元数据）
     */
    private static class FlexEntityMetaCollection{
        /**
         * One form and flex field key can hold several entries that differ only in their property
         * id lists.
         */
        private Map<String, List<FlexEntityMeta>> flexEntityMetaMap = new ConcurrentHashMap<>();

        /**
         * 往缓存中添加弹性域实体元数据
         * @param formKey 单据标识
         * @param flexFieldKey 弹性域字段标识
         * @param flexEntityMeta 弹性域实体元数据
         */
        void add(String formKey, String flexFieldKey, FlexEntityMeta flexEntityMeta) {
            String key = getCacheKey(formKey, flexFieldKey);
            // computeIfAbsent creates the list on the first use of a key; later adds append to
            // that same list.
            List<FlexEntityMeta> list = flexEntityMetaMap.computeIfAbsent(key, k -> new ArrayList<>());
            list.add(flexEntityMeta);
        }

        /**
         * 从缓存中获取弹性域实体元数据，
         * @param formKey 单据标识
         * @param flexFieldKey 弹性域字段标识
         * @param propertyIds 弹性域列表
         * @return
         */
        FlexEntityMeta get(String formKey, String flexFieldKey, List<Long> propertyIds) {
            String key = getCacheKey(formKey, flexFieldKey);
            List<FlexEntityMeta> flexEntityMetaList = flexEntityMetaMap.get(key);
            if (flexEntityMetaList == null) {
                return null;
            }

            // Linear scan returning the first entry whose ids match, or null when the key is
            // absent or no entry matches.
            for (FlexEntityMeta flexFormMeta:flexEntityMetaList){
                if(compareList(flexFormMeta.propertyIds, propertyIds)) {
                    return flexFormMeta;
                }
            }
            return null;
        }

        /**
         * 比较list元素是否相等，用于判断是否需要重新构建缓存
         * @param oldPropertyIds
         * @param newPropertyIds
         * @return
         */
        boolean compareList(List<Long> oldPropertyIds, List<Long> newPropertyIds){
            // Null matches only null; otherwise sizes must agree and each new id must appear in
            // the old list, so [1,2] matches [2,1]. With duplicates old [1,2] matches new [1,1],
            // but old [1,1] does not match new [1,2].
            if (oldPropertyIds == null && newPropertyIds == null){
                return true;
            }
            if ((oldPropertyIds != null && newPropertyIds == null) || (oldPropertyIds == null && newPropertyIds != null)) {
                return false;
            }
            if (oldPropertyIds.size() != newPropertyIds.size()) {
                return false;
            }
            for (Long id:newPropertyIds) {
                if (!oldPropertyIds.contains(id)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * 获取缓存的key值
         * @param formKey
         * @param flexFieldKey
         * @return
         */
        String getCacheKey(String formKey, String flexFieldKey) {
            // Same format as the outer getCacheKey, so keys built by either method agree.
            return String.format("%s_flex_%s", formKey, flexFieldKey);
        }

        /**
         * 清理所有的缓存
         */
        void clear() {
            // Drops every key together with all of its entry lists at once.
            flexEntityMetaMap.clear();
        }
    }
}
