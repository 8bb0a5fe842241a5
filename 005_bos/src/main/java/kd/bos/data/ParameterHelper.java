/*
 * Resolves the system, organisation, user and list parameters that business code reads and writes.
 * Organisation parameters flow one way: an org id and view type expand into the org plus its
 * superiors, their rows come from T_BAS_SYSPARAMETER, ParamConvert groups the rows per parameter,
 * handleParameter picks one effective value for each item, and the result is copied into a new
 * entity of the parameter form. Locked-parameter lookups and display formatting reuse the same
 * superior-org lists and row maps. User, list and custom parameters go through ParameterReader,
 * ParameterWriter and ParameterCache, with custom and list values cached after their first read.
 */
package kd.bos.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ParamCell;
import kd.bos.entity.param.ParamConvert;
import kd.bos.entity.param.ParamKey;
import kd.bos.entity.param.ParamRow;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.dataentity.SingleORM;
import kd.bos.param.ParameterCache;
import kd.bos.param.ParameterReader;
import kd.bos.param.ParameterUtils;
import kd.bos.param.ParameterWriter;
import kd.bos.service.ServiceFactory;

/**
 * 企业建模系统参数查询封装方法
 */
public class ParameterHelper {
    /**
     * Entity queried for org hierarchy data, both for a single org's parent and for the org tree
     * rows used when parameters are merged.
     */
    private static final String     ENTITYID_ORG_STRUCTURE = "bos_org_structure";
    /** 常用字段-字段ID:父，数据库字段 */
    private static final String     PARENT                 = "parent";
    /** 字段ID:组织 */
    private static final String     ORGID                  = "orgId";
    /** 字段ID:锁定字段 */
    private static final String     LOCKFIELDS             = "lockfields";

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private ParameterHelper() {
    }

    /**
     * 是否启用云之家
     * <p>
     * 基础参数中同步模式不为1时，视为启用云之家
     * 
     * @return 是为true，否则为false
     */
    public static boolean isYzjEnable() {
        // Reads a cached system parameter map using fixed identifiers and the same numeric
        // arguments as isNeedOpenYzjClient; a null map means the parameter is unavailable and the
        // feature is treated as off.
        Map<String, Object> paramMap = ParameterReader.loadSystemParameterFromCache(null, "83bfebc8000037ac", "15", 100000L, 0L);
        if (paramMap == null) {
            return false;
        }
        Object syncMode = paramMap.get("syncmode");
        int mode = 1;
        // A blank or missing syncmode leaves mode at 1, so the method returns false. A non-numeric
        // value makes Integer.parseInt throw NumberFormatException.
        if (StringUtils.isNotBlank(syncMode)) {
            mode = Integer.parseInt(syncMode.toString());
        }
        // For example, syncmode "2" gives mode 2, which returns true; only exactly 1 returns
        // false.
        return mode != 1;
    }

    /**
     * 是否需要启动云之家客户端
     * 
     * @return true-开启，false-不开启
     */
    public static boolean isNeedOpenYzjClient() {
        // Loads the same cached parameter map as isYzjEnable, so both flags come from one
        // parameter set.
        Map<String, Object> paramMap = ParameterReader.loadSystemParameterFromCache(null, "83bfebc8000037ac", "15", 100000L, 0L);
        if (paramMap == null) {
            return false;
        }

        Object openyzjcObj = paramMap.get("openyzjc");
        boolean openyzjc = false;
        // Boolean.parseBoolean is true only for "true" in any letter case. Any other text, such as
        // "1" or "yes", leaves the flag false.
        if (StringUtils.isNotBlank(openyzjcObj)) {
            openyzjc = Boolean.parseBoolean(openyzjcObj.toString());
        }
        return openyzjc;
    }

    /**
     * 根据页面标识,从缓存中获取单据参数
     * 
     * @param formId 页面标识
     *
     * @return {@link BillParam} 单据参数对象
     */
    public static BillParam getBillParam(String formId) {
        // A thin wrapper; caching and loading are left entirely to ParameterReader.
        return ParameterReader.loadBillParameterFormCache(formId);
    }

    /**
     * 向关联搜索参数配置中添加列
     * 
     * @param setting 关联搜索参数对象
     * @param id 物理列id
     * @param caption 列名
     * @param width 列宽
     */
    public static void addItem(FuzzySearch setting, String id, String caption, float width) {
        // Delegates with visible set to true, so the column is appended at the end of both lists.
        addItem(setting, id, caption, width, true);
    }

    /**
     * 向关联搜索参数配置中添加列
     * 
     * @param setting 关联搜索参数对象
     * @param id 物理列id
     * @param caption 列名
     * @param width 列宽
     * @param searchIndex 关联查询列表顺序
     * @param comboListIndex 下拉列表顺序
     */
    public static void addItem(FuzzySearch setting, String id, String caption, float width, int searchIndex, int comboListIndex) {
        // Delegates with visible set to true; index -1 for either list skips that list.
        addItem(setting, id, caption, width, searchIndex, comboListIndex, true);
    }

    /**
     * 向关联搜索参数配置中添加列
     * 
     * @param setting 关联搜索参数对象
     * @param id 物理列id
     * @param caption 列名
     * @param width 列宽
     * @param visible 是否显示
     */
    public static void addItem(FuzzySearch setting, String id, String caption, float width, boolean visible) {
        // Columns are matched by id only, so a second call with the same id but another caption or
        // width leaves the first column unchanged.
        boolean existShowColumn = false;
        for (ShowColumn item : setting.getComboListFields()) {
            // 先检查一次是否存在同名
            if (StringUtils.equals(item.getId(), id)) {
                existShowColumn = true;
                break;
            }
        }
        // Appends at the end of the combo list. The search field list is deduplicated separately,
        // so an id can already be in one list and still be added to the other.
        if (!existShowColumn) {
            ShowColumn item = new ShowColumn(id, caption, width, visible);
            setting.getComboListFields().add(item);
        }
        if (!setting.getSearchFields().contains(id)) {
            setting.getSearchFields().add(id);
        }
    }

    /**
     * 向关联搜索参数配置中添加列
     * 
     * @param setting 关联搜索参数对象
     * @param id 物理列id
     * @param caption 列名
     * @param width 列宽
     * @param searchIndex 关联查询列表顺序，-1表示不加入
     * @param comboListIndex 下拉列表顺序，-1表示不加入
     * @param visible 是否显示
     */
    public static void addItem(FuzzySearch setting, String id, String caption, float width, int searchIndex, int comboListIndex, boolean visible) {
        // -1 means the column stays out of the combo list. Any other value is used as an insert
        // position, so it must lie between 0 and the current list size, or List.add throws
        // IndexOutOfBoundsException.
        if (comboListIndex != -1) {
            boolean existShowColumn = false;
            for (ShowColumn item : setting.getComboListFields()) {
                // 先检查一次是否存在同名
                if (StringUtils.equals(item.getId(), id)) {
                    existShowColumn = true;
                    break;
                }
            }
            if (existShowColumn == false) {
                ShowColumn item = new ShowColumn(id, caption, width, visible);
                // Inserting at an index shifts later columns right. For example, index 0 on [a, b]
                // gives [new, a, b].
                setting.getComboListFields().add(comboListIndex, item);
            }
        }
        // searchIndex follows the same rule: -1 skips, and any other value must be a valid insert
        // position in the search field list.
        if (searchIndex != -1) {
            if (!setting.getSearchFields().contains(id)) {
                setting.getSearchFields().add(searchIndex, id);
            }
        }
    }

    /**
     * 通过传入的组织和业务参数获取到生效后的参数值
     * 
     * @param formId 表单标识
     * @param viewType 组织类型
     * @param orgId 组织id
     * @param acctBookId 账簿id
     * @param subSystem 子系统
     * @param key 参数名
     * @param gcFields 集团控制字段列表
     * @return Object 参数值
     */
    public static Object getParameter(final String formId, final String viewType, final long orgId, final long acctBookId, final String subSystem,
            final String key, List<String> gcFields) {
        // Builds the whole merged parameter entity and then reads one key. Reading several keys
        // this way repeats every query, so callers needing many keys should call getParameters
        // once.
        final DynamicObject obj = getParameters(formId, viewType, orgId, acctBookId, subSystem, gcFields);
        if (obj != null) {
            return obj.get(key);
        }
        return null;
    }

    /**
     * 通过传入的组织和业务参数获取到生效后的参数值
     * 
     * @param viewType 组织视图
     * @param orgId 当前组织Id
     * @param acctBookId 账簿Id
     * @param subSystem 子系统Id
     * @param key 需要读取的字段Id
     * @return Object 参数值
     */
    public static Object getParameter(final String viewType, final long orgId, final long acctBookId, final String subSystem, final String key) {
        // Same as the overload above, but the form id is derived from the subsystem and no
        // group-control fields are applied.
        final DynamicObject obj = getParameters(viewType, orgId, acctBookId, subSystem);
        if (obj != null) {
            return obj.get(key);
        }
        return null;
    }

    /**
     * 通过组织和业务参数模型获取到生效后的参数值
     * 
     * @param formId 表单标识
     * @param viewType 组织视图
     * @param orgId 当前组织Id
     * @param acctBookId 账簿Id
     * @param subSystem 子系统Id
     * @param gcFields 集团控制字段列表
     * 
     * @return DynamicObject 参数对象
     */
    public static DynamicObject getParameters(final String formId, final String viewType, final long orgId, final long acctBookId, final String subSystem,
            List<String> gcFields) {
        // The list holds the superior org ids followed by orgId itself. It is empty when orgId is
        // 0.
        final List<Long> orgIds = getSuperiorOrgIds(orgId, viewType);
        List<Map<String, Object>> orgs = getAllSuperiorOrg(orgIds, viewType);

        // The group-control overload adds a default row when no rows are stored and marks the
        // gcFields as locked in every row's lock map.
        final List<Map<String, Object>> orgParams = getOrgParamFromDB(formId, orgIds, viewType, subSystem, acctBookId, gcFields);
        final List<String> paramItems = ParamConvert.getParamItems(formId);

        // Rows are grouped per parameter key, so handleParameter can choose among the values the
        // org chain supplies.
        final Map<ParamKey, ParamRow> rows = ParamConvert.getParamRows(orgParams, paramItems);
        final Map<String, Object> paramData = handleParameter(rows, paramItems, orgId, orgs);
        // Every entry of paramData is set onto a new instance of the form's entity. Properties
        // without an effective value keep whatever the new instance holds.
        final MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
        final DynamicObject dataEntity = (DynamicObject) entityType.createInstance();
        for (Map.Entry<String, Object> entry : paramData.entrySet()) {
            dataEntity.set(entry.getKey(), entry.getValue());
        }
        return dataEntity;
    }

    /**
     * 通过组织和业务参数模型获取到生效后的参数值
     * 
     * @param viewType 组织视图
     * @param orgId 当前组织Id
     * @param acctBookId 账簿Id
     * @param subSystem subSystem
     * 
     * @return DynamicObject 参数对象
     */
    public static DynamicObject getParameters(final String viewType, final long orgId, final long acctBookId, final String subSystem) {

        // The form id comes from the subsystem, so this path works only for subsystems that
        // ParameterReader maps to a parameter form.
        String formId = ParameterReader.getParameterFormId(subSystem);
        final List<Long> orgIds = getSuperiorOrgIds(orgId, viewType);
        List<Map<String, Object>> orgs = getAllSuperiorOrg(orgIds, viewType);
        // This five-argument query has no default-row merge and no group-control locking, so with
        // no stored rows the result carries only the new instance's values.
        final List<Map<String, Object>> orgParams = getOrgParamFromDB(formId, orgIds, viewType, subSystem, acctBookId);
        final List<String> paramItems = ParamConvert.getParamItems(formId);

        final Map<ParamKey, ParamRow> rows = ParamConvert.getParamRows(orgParams, paramItems);
        final Map<String, Object> paramData = handleParameter(rows, paramItems, orgId, orgs);
        final MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
        final DynamicObject dataEntity = (DynamicObject) entityType.createInstance();
        for (Map.Entry<String, Object> entry : paramData.entrySet()) {
            dataEntity.set(entry.getKey(), entry.getValue());
        }
        return dataEntity;
    }

    /**
     * 通过组织和业务参数模型获取到生效后的参数值
     * 
     * @param entityType 业务实体定义
     * @param orgId 当前组织Id
     * @param rows 参数所有行
     * @param paramItems 参数项
     * @param orgs 上级组织集合
     * @return DynamicObject 参数对象
     */
    public static DynamicObject getParameterEntity(final MainEntityType entityType, final long orgId, final Map<ParamKey, ParamRow> rows,
            final List<String> paramItems, final List<Map<String, Object>> orgs) {
        // Runs only the merge step on rows and orgs the caller already loaded, so one database
        // read can serve several orgs or both this call and getLockedParameter.
        final Map<String, Object> paramData = handleParameter(rows, paramItems, orgId, orgs);
        final DynamicObject dataEntity = (DynamicObject) entityType.createInstance();
        for (Map.Entry<String, Object> entry : paramData.entrySet()) {
            dataEntity.set(entry.getKey(), entry.getValue());
        }
        return dataEntity;
    }

    /**
     * 获取生效参数中被锁定的
     * 
     * @param viewType 组织视图
     * @param orgId 当前组织Id
     * @param acctBookId 账簿Id
     * @param subsystem 子系统
     * @param formId 业务对象标识
     * @param gcFields 集团控制字段列表
     * @return 被锁定参数的项目名称
     */
    public static List<String> getLockedParameter(final String viewType, final long orgId, final long acctBookId, final String subsystem, final String formId,
            List<String> gcFields) {
        List<String> lockFields = new ArrayList<>();
        // Loads the same org chain, rows and items as getParameters, so the lock result matches
        // the values that call would return.
        final List<Long> orgIds = getSuperiorOrgIds(orgId, viewType);
        List<Map<String, Object>> orgs = getAllSuperiorOrg(orgIds, viewType);
        final List<Map<String, Object>> orgParams = getOrgParamFromDB(formId, orgIds, viewType, subsystem, acctBookId, gcFields);
        final List<String> paramItems = ParamConvert.getParamItems(formId);
        final Map<ParamKey, ParamRow> rows = ParamConvert.getParamRows(orgParams, paramItems);
        // With no stored rows, nothing can be locked and the list stays empty.
        if (!rows.isEmpty()) {
            for (String param : paramItems) {
                ParamCell cell = ParamConvert.getParamValue(rows, orgId, param, orgs);
                if (cell == null) {
                    continue;
                }
                ParamKey key = cell.getKey();
                // A parameter is reported only when its effective cell is locked and is not
                // flagged as an own lock. A cell with no value is skipped.
                if (cell.isLock() && !cell.isOwnLock()) {
                    lockFields.add(key.getParam());
                }
            }
        }
        return lockFields;
    }

    /**
     * 获取生效参数中被锁定的
     * 
     * @param orgId 当前组织Id
     * @param rows 参数所有行
     * @param paramItems 参数项
     * @param orgs 上级组织集合
     * @return 被锁定参数的项目名称
     */
    public static List<String> getLockedParameter(final long orgId, final Map<ParamKey, ParamRow> rows, final List<String> paramItems,
            final List<Map<String, Object>> orgs) {
        // Same rule as the overload above, applied to preloaded rows, so it pairs with
        // getParameterEntity without querying again.
        List<String> lockFields = new ArrayList<>();
        if (!rows.isEmpty()) {
            for (String param : paramItems) {
                ParamCell cell = ParamConvert.getParamValue(rows, orgId, param, orgs);
                if (cell == null) {
                    continue;
                }
                if (!cell.isLock() || cell.isOwnLock()) {
                    continue;
                }
                lockFields.add(cell.getKey().getParam());
            }
        }
        return lockFields;
    }

    /**
     * 获取用户个人参数
     *
     * @param userId 用户id
     * @param formId 表单标识
     * @return 用户参数
     */
    public static DynamicObject getUserOption(final long userId, final String formId) {
        // An empty extend string selects the user option stored without an extension.
        return ParameterReader.getUserOptionParameter(userId, formId, "");
    }

    /**
     * 获取个人参数
     *
     * @param userId 用户id
     * @param formId 表单标识
     * @param extend 扩展属性
     * @param key 参数属性名称
     * @return 用户配置参数
     */
    public static Object getUserOption(final long userId, final String formId, final String extend, final String key) {
        DynamicObject userParamObj = ParameterReader.getUserOptionParameter(userId, formId, extend);
        // Checking the property map first returns null for unknown keys instead of calling get
        // with a name the entity type does not define.
        if (userParamObj != null && userParamObj.getDataEntityType().getProperties().containsKey(key)) {
            return userParamObj.get(key);
        } else {
            return null;
        }
    }

    /**
     * 列表属性取值.
     *
     * @param userId 用户id
     * @param formId 表单标识
     * @param listOption 列表属性存储.
     * @param extend 扩展属性
     * @return 列表属性Map
     */
    public static Map<String, Object> getListOptions(final long userId, final String formId, final String listOption, final String extend) {
        // The cache is keyed by form, user and listOption only. extend is not part of the key, so
        // two calls that differ only in extend share one cached result.
        String cache = ParameterCache.loadListParamFromCache(formId, userId, listOption);
        Map<String, Object> options = null;
        // On a cache miss, every property of the stored list option is copied into the map, and
        // the map is cached even when empty. A missing option is therefore cached as an empty map
        // and not queried again until the cache entry is gone.
        if (cache == null) {
            options = new HashMap<>();
            DynamicObject json = ParameterReader.getListOptionParameter(userId, formId, listOption, extend);
            if (json != null) {
                List<IDataEntityProperty> properties = json.getDynamicObjectType().getProperties();
                for (IDataEntityProperty property : properties) {
                    options.put(property.getName(), json.get(property.getName()));
                }
            }
            ParameterCache.putListParamToCache(formId, userId, listOption, SerializationUtils.toJsonString(options));
        } else {
            // A cache hit returns the JSON deserialised as a Map, not the DynamicObject values
            // that were copied on the miss path.
            options = SerializationUtils.fromJsonString(cache, Map.class);
        }
        return options;
    }

    /**
     * 列表属性取值.
     * 
     * @param userId 用户id
     * @param formId 表单标识
     * @param listOption 列表属性存储名称
     * @param extend 扩展属性
     * @param key 键
     * @return 列表属性
     */
    public static Object getListOption(final long userId, final String formId, final String listOption, final String extend, final String key) {
        // Reads straight from ParameterReader without the list-option cache used by
        // getListOptions.
        DynamicObject json = ParameterReader.getListOptionParameter(userId, formId, listOption, extend);
        if (json != null) {
            return json.get(key);
        }
        return null;
    }

    /**
     * 读取用户参数的多个值.
     * 
     * @param userId 用户id
     * @param formId 表单标识
     * @param listOption 列表属性存储名称
     * @param extend 扩展属性
     * @param keys 键
     * @return 指定键值
     */
    public static Map<String, Object> getListOption(final long userId, final String formId, final String listOption, final String extend, final String[] keys) {
        // Every requested key is present in the result. A missing stored option gives an empty
        // map, while a present option maps each key to whatever json.get returns for it.
        Map<String, Object> options = new HashMap<>();
        DynamicObject json = ParameterReader.getListOptionParameter(userId, formId, listOption, extend);
        if (json != null) {
            for (String key : keys) {
                options.put(key, json.get(key));
            }
        }
        return options;
    }

    /**
     * 获取用户的客制化参数的参数值
     * 
     * @param userId 用户id
     * @param formId 表单标识
     * @param paramKey paramkey
     * @return 参数值
     */
    public static String getUserCustParameter(final long userId, final String formId, final String paramKey) {
        // A cached empty string counts as a hit, so a parameter known to be absent is not read
        // again.
        String cacheValue = ParameterCache.getCustParamFromCache(userId, formId, paramKey);
        if (cacheValue != null) {
            return cacheValue;
        }
        cacheValue = ParameterReader.getUserCustParameter(userId, formId, paramKey);
        // An absent value becomes "" before caching, so callers get "" rather than null and later
        // calls skip the read.
        if (cacheValue == null) {
            cacheValue = "";
        }
        // The cache is filled only on this read path. Writes through saveUserCustParameter do not
        // touch it here.
        ParameterCache.putCustParamToCache(userId, formId, paramKey, cacheValue);
        return cacheValue;
    }

    /**
     * 保存平台用户个人参数
     * 
     * @param userId 用户id
     * @param formId 表单标识
     * @param extend 扩展属性
     * @param jsonData 用户参数Json数据
     */
    public static void saveUserOption(final long userId, final String formId, final String extend, final String jsonData) {
        // The final false marks the data as a user option, as opposed to the list option that
        // saveListOption writes with true.
        ParameterWriter.saveUserOptionParameter(userId, formId, extend, jsonData, false);
    }

    /**
     * 保存平台用户列表参数
     * 
     * @param userId 用户id
     * @param formId 表单标识
     * @param extend 扩展属性
     * @param jsonData 用户个人参数Json数据
     */
    public static void saveListOption(final Long userId, final String formId, final String extend, final String jsonData) {
        // Same writer as saveUserOption. Only the final flag, true here, marks the data as
        // list-option data.
        ParameterWriter.saveUserOptionParameter(userId, formId, extend, jsonData, true);
    }

    /**
     * 保存用户客制化参数到数据表
     * 
     * @param userId 用户id
     * @param formId 表单标识
     * @param paramKey 参数key
     * @param paramValue 参数值
     */
    public static void saveUserCustParameter(final long userId, final String formId, final String paramKey, final String paramValue) {
        ParameterWriter.saveUserCustParameter(userId, formId, paramKey, paramValue);
    }

    /**
     * 按条件删除用户客制化参数
     * 
     * @param filter 查询过滤条件
     * @param params sql参数
     */
    public static void deleteUserCustParameter(final String filter, final SqlParameter[] params) {
        ParameterWriter.deleteUserCustParameter(filter, params);
    }

    /**
     * 获取当前及上级组织id集合
     * 
     * @param orgId 当前节点的元id
     * @param viewType 组织视图
     * @return 上级节点及本节点的id集合
     */
    public static List<Long> getSuperiorOrgIds(final long orgId, final String viewType) {
        // Arguments are swapped into the order getAllSuperiorOrgs expects, so the view type acts
        // as the org function.
        return getAllSuperiorOrgs(viewType, orgId);
    }

    /**
     * <p>
     * 获取基础资料某一组织及其上级组织元ID
     * </p>
     * 
     * @param orgFunction 组织类型，为空时使用"01"
     * @param orgId 组织ID
     * @return 当前组织ID及其上级组织的元数据组织ID
     */
    public static List<Long> getAllSuperiorOrgs(String orgFunction, final long orgId) {
        List<Long> lstOrgs = new ArrayList<>(16);

        // 参数检查
        if (orgId == 0) {
            // Org 0 returns an empty list without calling the org service. Callers then query with
            // no org ids, and the parameter queries return null.
            return lstOrgs;
        }
        // A null or empty org function falls back to "01".
        if (StringUtils.isEmpty(orgFunction)) {
            orgFunction = "01";
        }
        // 获取所有上级组织，再加入自己
        lstOrgs = ServiceFactory.getService(IOrgService.class).getAllSuperiorOrgs(orgFunction, orgId);
        // The org itself is appended after the service's superiors, so for an org 30 under 10 and
        // 20 the list might read [10, 20, 30]; the order of the superiors is as the service
        // returns them.
        lstOrgs.add(orgId);

        return lstOrgs;
    }

    /**
     * 获取组织在指定视图下的上级组织ID
     * 
     * @param orgFunction 组织类型
     * @param orgId 组织ID
     * @return 上级组织的元数据组织ID，上级为空时为0
     */
    public static List<Long> getSuperiorOrgs(final String orgFunction, final long orgId) {
        // Returns a new list that is empty for org 0. It holds one parent id per matching
        // structure row, so it may contain zero, one or several ids.
        List<Long> lstOrgs = new ArrayList<Long>();
        if (orgId == 0) {
            return lstOrgs;
        }

        // Matches structure rows whose view number equals orgFunction and whose org is orgId.
        QFilter f2 = new QFilter("view.number", "=", orgFunction);
        QFilter f3 = new QFilter("org", "=", orgId);
        ORM ormOV = ORM.create();
        // The DataSet is closed by try-with-resources even if reading a row fails.
        try (DataSet ds = ormOV.queryDataSet(ParameterHelper.class.getName(), ENTITYID_ORG_STRUCTURE, PARENT, new QFilter[] { f2, f3 })) {
            Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                // A null parent, as on a root org, is recorded as 0 rather than skipped.
                lstOrgs.add(row.getLong(PARENT) == null ? 0 : row.getLong(PARENT));
            }
        }
        return lstOrgs;

    }

    /**
     * 处理参数合并
     * 
     * @param rows {@link ParamKey} 参数唯一标识
     * @param paramItems 参数项
     * @param orgId 当前组织id
     * @param orgs 所有上级组织id
     * @return 所有合并后参数项
     */
    public static Map<String, Object> handleParameter(final Map<ParamKey, ParamRow> rows, final List<String> paramItems, final long orgId,
            final List<Map<String, Object>> orgs) {
        final Map<String, Object> paramData = new HashMap<>();
        // With no rows, every item has no value and an empty map is returned, so callers get an
        // entity with only its new-instance values.
        if (!rows.isEmpty()) {
            for (String param : paramItems) {
                // ParamConvert picks the effective cell for this item from the rows and the org
                // tree. Items it cannot resolve return null and are left out of the map.
                ParamCell cell = ParamConvert.getParamValue(rows, orgId, param, orgs);
                if (cell == null) {
                    continue;
                }
                paramData.put(cell.getKey().getParam(), cell.getValue());
            }
        }
        return paramData;
    }

    /**
     * 格式化参数表数据
     * 
     * @param existData 参数表数据
     * @param formId 页面id
     * @return 格式化后的List<Map<String, Object>>数据
     */
    public static List<Map<String, Object>> getOrgsFormatParams(DynamicObjectCollection existData, final String formId) {
        // Turns each stored parameter row into display text per field. Each result map holds orgId
        // and lockfields taken straight from the row, and a data map from field name to the text
        // shown.
        List<Map<String, Object>> orgParams = new ArrayList<>();

        // A blank form id gives an empty list, because the entity type needed to read the JSON is
        // unknown.
        if (StringUtils.isNotBlank(formId)) {

            // Both formatters are created once per call and reused for every row. Being local,
            // they are not shared between threads.
            SimpleDateFormat shortTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat longTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
            Map<String, Object> map = null;
            for (Iterator iterator = existData.iterator(); iterator.hasNext();) {
                DynamicObject paramObj = (DynamicObject) iterator.next();
                map = new HashMap<>();
                // Columns are read by position: 0 is the org id, 1 the JSON data and 2 the lock
                // fields, matching the select order of queryAllOrgParams.
                map.put(ORGID, paramObj.get(0));
                map.put(LOCKFIELDS, paramObj.get(2));
                String jsonStr = paramObj.getString(1);
                // Blank data is read as an empty JSON object, so the row shows the form's default
                // values.
                if (StringUtils.isBlank(jsonStr)) {
                    jsonStr = "{}";
                }
                // A fresh entity per row, so one org's values never show for another.
                DynamicObject dataEntity = (DynamicObject) entityType.createInstance();
                // 检查单据是否有默认值 若有默认值则将默认值更新
                ParameterUtils.createDefaultEntity(entityType, dataEntity);
                // Deserialising into dataEntity overlays the stored JSON on the defaults just set,
                // so stored values win and missing ones keep their defaults.
                DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(entityType);
                DcJsonSerializer jser = new DcJsonSerializer(binder);
                paramObj = (DynamicObject) jser.deserializeFromString(jsonStr, dataEntity);
                // Every field of the form is emitted, not only those present in the stored JSON.
                Map<String, IDataEntityProperty> properties = entityType.getAllFields();

                Map<String, Object> dataMap = new HashMap<>();
                for (IDataEntityProperty dep : properties.values()) {
                    // 属性不存在的项在新数据中将被赋默认值或空
                    Object obj = paramObj.get(dep);
                    // A null simple property becomes "" and skips the type-specific branches
                    // below.
                    if (obj == null && dep instanceof DynamicSimpleProperty) {

                        dataMap.put(dep.getName(), "");
                        continue;
                    } else if (dep instanceof BasedataProp) {
                        // A single base-data field shows the referenced record's name. The record
                        // is loaded by the stored reference id through the base entity's metadata.
                        MainEntityType dt = EntityMetadataCache.getDataEntityType(((BasedataProp) dep).getBaseEntityId());
                        try {
                            DynamicObject dynamicObject = BusinessDataReader.loadSingle(paramObj.get(((BasedataProp) dep).getRefIdProp()), dt);
                            BasedataEntityType basedataDT = (BasedataEntityType) dynamicObject.getDynamicObjectType();
                            IDataEntityProperty nameProp = basedataDT.findProperty(basedataDT.getNameProperty());
                            dataMap.put(dep.getName(), nameProp.getValueFast(dynamicObject).toString());
                            continue;
                        } catch (RuntimeException e) {
                            // Any RuntimeException while loading or reading the name, such as a
                            // null reference or a record without a name, shows "" instead of
                            // failing the whole row.
                            dataMap.put(dep.getName(), "");
                            continue;
                        }

                    } else if (dep instanceof MulBasedataProp) {
                        // The referenced base property supplies both the base-data type and the
                        // name of the id field inside each collection entry.
                        BasedataProp basedataProp = ((BasedataProp) (((MulBasedataProp) dep).getRefBaseProp()));
                        BasedataEntityType dt = (BasedataEntityType) basedataProp.getDynamicComplexPropertyType();
                        String refId = basedataProp.getRefIdProp().getName();

                        DynamicObjectCollection col = (DynamicObjectCollection) dataEntity.get(dep.getName());
                        List<Object> ids = new ArrayList<>();
                        for (DynamicObject dobj : col) {
                            ids.add(dobj.get(refId));
                        }

                        // All referenced records are loaded in one call, and their name values are
                        // joined with ";". For example, two records named A and B give "A;B", and
                        // an empty collection gives "".
                        DynamicObject[] dynamicObjects = BusinessDataReader.load(ids.toArray(), dt, true);
                        IDataEntityProperty nameProp = dt.findProperty(dt.getNameProperty());
                        List<String> returnValues = new ArrayList<>(16);
                        for (DynamicObject dynamicObject : dynamicObjects) {
                            returnValues.add(dynamicObject.get(nameProp.getName()).toString());
                        }
                        dataMap.put(dep.getName(), String.join(";", returnValues));
                        continue;
                    } else if (dep instanceof MulComboProp) {

                        // 多选值为字符串"1,2,3"形式
                        String objs = obj == null ? "" : obj.toString();
                        // Multi-select values are stored as comma-separated text. This branch
                        // comes before the ComboProp branch, so multi-select fields take this
                        // path.
                        String[] selectVal = objs.split(",");
                        StringBuilder value = new StringBuilder();
                        // Output follows the order of the combo items, not the stored order. With
                        // items 1 Red, 2 Green and 3 Blue, the value "3,1" gives "Red Blue".
                        // Unknown values are dropped.
                        List<ValueMapItem> items = ((ComboProp) dep).getComboItems();
                        for (ValueMapItem item : items) {
                            for (String val : selectVal) {
                                if (item.getValue().equals(val)) {
                                    value.append(" ").append(item.getName().getLocaleValue());
                                    break;
                                }
                            }
                        }
                        dataMap.put(dep.getName(), value.toString().trim());
                        continue;
                    } else if (dep instanceof ComboProp) {
                        // The name of the item whose value equals the stored object is used. If no
                        // item matches, the field is left out of dataMap rather than set to "".
                        List<ValueMapItem> items = ((ComboProp) dep).getComboItems();
                        items.forEach(comboItem -> {
                            if (comboItem.getValue().equals(obj)) {
                                dataMap.put(dep.getName(), comboItem.getName().getLocaleValue());
                            }
                        });
                        continue;
                    } else if (dep instanceof BooleanProp) {
                        // The value is compared by identity with Boolean.FALSE. That instance
                        // shows the localised 否 text, and every other value shows 是.
                        dataMap.put(dep.getName(), obj == Boolean.FALSE ? ResManager.loadKDString("否", "ParameterHelper_0", "bos-business-dao")
                                : ResManager.loadKDString("是", "ParameterHelper_1", "bos-business-dao"));
                        continue;
                    } else if (dep instanceof DateProp) {
                        // Dates are shown as yyyy-MM-dd and date-times, in the next branch, as
                        // yyyy-MM-dd HH:mm:ss.
                        dataMap.put(dep.getName(), shortTimeFormat.format(obj));
                        continue;
                    } else if (dep instanceof DateTimeProp) {
                        dataMap.put(dep.getName(), longTimeFormat.format(obj));
                        continue;
                    } else {
                        // All other property types keep the raw object, without conversion to
                        // text.
                        dataMap.put(dep.getName(), obj);
                    }
                }
                // The formatted values sit under the key "data", next to orgId and lockfields, in
                // the map for this row.
                map.put("data", dataMap);

                orgParams.add(map);
            }
        }

        return orgParams;
    }

    /**
     * 获取当前组织及其所有上级组织数据
     * 
     * @param orgIds 组织id集合
     * @param viewType 组织视图
     * @return 组织数据集合
     */
    public static List<Map<String, Object>> getAllSuperiorOrg(List<Long> orgIds, String viewType) {
        // Selects the structure rows of every given org in one view. The org ids come from
        // getSuperiorOrgIds, so the result covers the org and its superiors.
        QFilter filter = new QFilter("org", "in", orgIds);
        QFilter filter2 = new QFilter("view.number", "=", viewType);
        QFilter[] qFilters = { filter, filter2 };
        return getOrgStructureByFilter(qFilters);
    }

    /**
     * <p>
     * 根据组织架构单据过滤条件，返回组织架构列表。
     * </p>
     * 
     * @param filters 组织架构单据过滤条件
     * @return List＜ Map＜String， Object＞＞ 关键字包括： <br>
     *         id：组织的元数据id<br>
     *         number：组织的编码<br>
     *         name：组织的名称<br>
     *         parentid：上级组织id<br>
     *         isleaf：是否是叶子节点（"1"表示叶子节点）<br>
     *         longNumber：长编码
     */
    public static List<Map<String, Object>> getOrgStructureByFilter(final QFilter[] filters) {
        // 返回列表变量
        List<Map<String, Object>> rootNodeList = new ArrayList<Map<String, Object>>();
        // 组织架构查询字段列表
        String selectFields = "id,org.number number,org.name name,org,parent,isleaf,longnumber";
        // 组织架构单据数据
        DynamicObjectCollection orgCol = null;
        ORM orm = ORM.create();
        // Rows are ordered by sortcode, and the output list keeps that order.
        try (DataSet ds = orm.queryDataSet(ParameterHelper.class.getName(), ENTITYID_ORG_STRUCTURE, selectFields, filters, "sortcode")) {
            orgCol = orm.toPlainDynamicObjectCollection(ds);
        }
        // 数据为空
        if (orgCol == null || orgCol.size() == 0) {
            // No rows, or a null collection, yields a new empty list rather than null.
            return rootNodeList;
        }
        // 遍历所有组织架构数据
        for (DynamicObject org : orgCol) {
            Map<String, Object> mtree = new HashMap<String, Object>();
            // "id" holds the org field, not the structure row's own id, so the ids line up with
            // the org ids used in the parameter rows.
            mtree.put("id", org.getString("org"));
            mtree.put("name", org.getString("name"));
            mtree.put("number", org.getString("number"));
            mtree.put("parentid", org.getString("parent"));
            // The leaf flag is turned into the text "1" or "0", as described in the method's
            // documentation.
            mtree.put("isleaf", (org.getBoolean("isleaf") ? "1" : "0"));
            mtree.put("longNumber", org.getString("longnumber"));
            rootNodeList.add(mtree);
        }
        return rootNodeList;
    }

    /**
     * 查询组织参数
     * 
     * @param orgs 获取组织
     * @param viewType 获取组织类型
     * @param paramId 参数标识
     * @return 组织参数数据集合
     */
    public static DynamicObjectCollection queryAllOrgParams(final List<Long> orgs, final String viewType, final String paramId) {
        // Returns null for no orgs. This also keeps the IN list below from being built empty,
        // since the trailing-comma replacement would otherwise overwrite the opening parenthesis.
        if (orgs.isEmpty()) {
            return null;
        }
        List<Object> params = new ArrayList<>(16);
        // "where 1=1" lets every optional condition begin with "and". Unlike the private overload,
        // this query has no account-book condition.
        StringBuilder sql = new StringBuilder("select FORGID, FDATA, FLOCKFIELDS from T_BAS_SYSPARAMETER where 1=1 ");
        if (viewType != null) {
            sql.append("and FVIEWTYPEID=? ");
            params.add(new SqlParameter(java.sql.Types.VARCHAR, viewType));
        }
        if (paramId != null) {
            sql.append("and FPARAMID=? ");
            params.add(new SqlParameter(java.sql.Types.VARCHAR, paramId));
        }
        // One placeholder per org is added with a BIGINT parameter, keeping ids out of the SQL
        // text.
        sql.append("and FORGID in (");
        for (Long orgId : orgs) {
            sql.append("?,");
            params.add(new SqlParameter(java.sql.Types.BIGINT, orgId));
        }
        // Replaces the last comma with ")". For orgs [10, 20], "in (?,?," becomes "in (?,?)".
        sql.replace(sql.length() - 1, sql.length(), ")");
        // Parameters follow the SQL's placeholder order: view type, param id, then each org id,
        // with absent optional values skipped in both.
        return SingleORM.query(null, sql.toString(), params.toArray(new SqlParameter[params.size()]));
    }

    /**
     * 查询组织及上级组织的参数数据
     * 
     * @param formId 页面标识
     * @param orgIds 组织集合
     * @param viewType view类型
     * @param paramId 参数ID
     * @param acc 账簿ID
     * @return 返回数据
     */
    @Deprecated
    public static List<Map<String, Object>> getOrgParamFromDB(final String formId, final List<Long> orgIds, final String viewType, final String paramId,
            final long acc) {
        // Filters on the account book through the private query. With no org ids the collection is
        // null and an empty list is returned.
        DynamicObjectCollection collection = queryAllOrgParams(orgIds, viewType, paramId, acc);
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = null;
        if (collection != null) {
            for (DynamicObject object : collection) {
                map = new HashMap<>();
                map.put(ORGID, object.get(0));
                // Column 1 is converted to a data entity of the form, and the lock column is
                // passed through unchanged.
                map.put("data", ParameterUtils.serializeToDataEntity(object.get(1).toString(), formId));
                map.put(LOCKFIELDS, object.get(2));
                list.add(map);
            }
        }
        return list;
    }

    /**
     * 参数数据为空时，以表单默认值补充一条该组织的参数记录
     */
    private static void mergeFormDefValue(DynamicObjectCollection doc, final Long orgId, final String formId) {
        // Runs only when no rows are stored. It adds one row for the given org whose data is the
        // JSON of what ParameterUtils.serializeToDataEntity builds from the empty collection and
        // the form id.
        if (doc.isEmpty()) {
            DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(doc.getDynamicObjectType());
            // Turning off the database-only restriction lets the JSON include properties that are
            // not stored columns.
            binder.setOnlyDbProperty(false);
            DcJsonSerializer jser = new DcJsonSerializer(binder);
            // Complex properties are not written into the JSON.
            jser.setSerializeComplexProperty(false);
            DynamicObject o = new DynamicObject(doc.getDynamicObjectType());
            String jsonString = jser.serializeToString(ParameterUtils.serializeToDataEntity(doc, formId), null);
            // The row is filled by column name, so its columns line up with the positions 0, 1 and
            // 2 read by getOrgParamFromDB.
            o.set("FORGID", orgId);
            o.set("FDATA", jsonString);
            o.set("FLOCKFIELDS", null);
            doc.add(o);
        }
    }

    /**
     * 查询组织及上级组织的参数数据，并将集团控制字段标记为锁定
     * 
     * @param formId 页面标识
     * @param orgIds 组织集合
     * @param viewType {@link String} 视图id
     * @param paramId 系统参数Id
     * @param acc 账簿id
     * @param groupControlFields 集团控制字段列表
     * @return 参数数据群
     */
    public static List<Map<String, Object>> getOrgParamFromDB(final String formId, final List<Long> orgIds, final String viewType, final String paramId,
            final long acc, List<String> groupControlFields) {
        // The default row is merged only when org ids exist. Without them the collection is null
        // and mergeFormDefValue is skipped.
        DynamicObjectCollection collection = queryAllOrgParams(orgIds, viewType, paramId, acc);
        // The default row is assigned to the first id in orgIds, which comes from the org
        // service's list of superiors.
        if (orgIds != null && !orgIds.isEmpty()) {
            mergeFormDefValue(collection, orgIds.get(0), formId);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> dataMap = null;
        if (collection != null) {
            DynamicObject object = null;
            for (int i = 0; i < collection.size(); i++) {
                object = collection.get(i);
                dataMap = new HashMap<>();
                dataMap.put(ORGID, object.get(0));
                // Null data is passed as "", so a row without JSON still produces a data entity.
                dataMap.put("data", ParameterUtils.serializeToDataEntity(object.get(1) == null ? "" : object.get(1).toString(), formId));
                if (groupControlFields != null) {
                    // Stored lock fields are read as a JSON map, and a blank value starts an empty
                    // map.
                    Map<String, Boolean> map = StringUtils.isBlank(object.getString(2)) ? new HashMap<>()
                            : SerializationUtils.fromJsonString(object.getString(2), Map.class);
                    for (String field : groupControlFields) {
                        // Each group-control field is forced to true. For example, stored
                        // {"a":true} with fields [b] gives {"a":true,"b":true}, so
                        // group-controlled items show as locked on every row.
                        map.put(field, true);
                    }
                    dataMap.put(LOCKFIELDS, SerializationUtils.toJsonString(map));
                } else {
                    // Without group-control fields, the raw lock column passes through unchanged.
                    dataMap.put(LOCKFIELDS, object.get(2));
                }
                list.add(dataMap);
            }
        }
        return list;
    }

    /**
     * 保存系统参数需要展示的字段
     * 
     * @param paramFormId 系统参数表单ID
     * @param fields 字段名称
     */
    public static void saveSysParameterFieldsByFormId(String paramFormId, String fields) {
        // Updates only console rows that are enabled for this form. If no row matches, nothing is
        // written and no error is raised.
        String sql = "update T_BAS_SYSPARACONSOLE set FSELECTEDFIELDS=? where FENABLED='1' and FFORMID=?";
        List<SqlParameter> param = new ArrayList<>();
        param.add(new SqlParameter(java.sql.Types.VARCHAR, fields));
        param.add(new SqlParameter(java.sql.Types.VARCHAR, paramFormId));
        // The update runs inside a TX.requiresNew handle, which try-with-resources closes when the
        // block ends.
        try (TXHandle h = TX.requiresNew()) {
            DB.update(DBRoute.basedata, sql, param.toArray(new SqlParameter[param.size()]));
        }
    }

    /**
     * 根据当前组织上级组织id集合以及账簿id和组织，以及系统参数ID , 查询该组织下的对应的系统参数
     * 
     * @param orgs Long 上级组织ID数组
     * @param viewType 组织视图
     * @param paramId 系统参数ID（用于区分不同的系统参数维护界面）
     * @param acc 账簿id
     * @return 组织参数数据集合
     */
    private static DynamicObjectCollection queryAllOrgParams(final List<Long> orgs, final String viewType, final String paramId, final long acc) {
        if (orgs.isEmpty()) {
            return null;
        }
        List<Object> params = new ArrayList<>(16);
        // The account book condition is always applied. Account book 0 therefore matches only rows
        // stored with book id 0, not every book.
        StringBuilder sql = new StringBuilder("select FORGID, FDATA, FLOCKFIELDS from T_BAS_SYSPARAMETER where ");
        sql.append("FACCTBOOKID=? ");
        params.add(new SqlParameter(java.sql.Types.BIGINT, acc));
        if (viewType != null) {
            sql.append("and FVIEWTYPEID=? ");
            params.add(new SqlParameter(java.sql.Types.VARCHAR, viewType));
        }
        if (paramId != null) {
            sql.append("and FPARAMID=? ");
            params.add(new SqlParameter(java.sql.Types.VARCHAR, paramId));
        }
        sql.append("and FORGID in (");
        for (Long orgId : orgs) {
            sql.append("?,");
            params.add(new SqlParameter(java.sql.Types.BIGINT, orgId));
        }
        // Swaps the trailing comma for ")". The empty-orgs return above guarantees at least one
        // placeholder precedes it.
        sql.replace(sql.length() - 1, sql.length(), ")");
        return SingleORM.query(null, sql.toString(), params.toArray(new SqlParameter[params.size()]));
    }
}
