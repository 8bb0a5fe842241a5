/*
 * Reads form, bill-type, public, system and user parameters, putting ParameterLocalCache and
 * ParameterCache in front of the parameter tables. For bill parameters, getBillParameter reuses
 * the local object only while its entity type and version stamp still match, then tries the
 * serialized data in ParameterCache, then T_BAS_BILLPARAMETER. After any reload it writes one
 * fresh timestamp version to both caches, which the typed and map views built on top of it also
 * depend on. System parameters resolve the app's view type, find the enabled parameter form
 * through getParameterObject, gather the organization and its superiors, and let ParameterHelper
 * merge the stored rows for each organization. Results are cached by app, view type, organization
 * and account book only when no cloud ID is given. User and list options come from
 * T_BAS_USERPARAMETER and are filtered by their extend value.
 */
package kd.bos.param;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.MobileListF7Config;
import kd.bos.entity.param.OverallParam;
import kd.bos.entity.param.ParamConvert;
import kd.bos.entity.param.ParamKey;
import kd.bos.entity.param.ParamPublishObject;
import kd.bos.entity.param.ParamRow;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.dataentity.SingleORM;

public class ParameterReader {

    /**
     * Column names of the system parameter console and parameter tables, used here as the names of
     * SqlParameter bind values.
     */
    private static final String FORGID             = "FORGID";
    private static final String FVIEWTYPEID        = "FVIEWTYPEID";
    private static final String FACCTBOOKID        = "FACCTBOOKID";
    private static final String FAPPID             = "FAPPID";
    private static final String FCLOUDID           = "FCLOUDID";
    private static final String FSUBSYSTEM         = "FSUBSYSTEM";
    private static final String FDATA              = "FDATA";

    private static final String FFORMID            = "FFORMID";
    private static final String FPARAMID           = "FPARAMID";
    private static final String FUSERID            = "FUSERID";
    private static final String FEXTEND            = "FEXTEND";
    private static final String FISLISTOPTION      = "FISLISTOPTION";
    /**
     * Property keys read from the bill parameter object and from its fuzzy search entry rows.
     */
    private static final String IS_VIEW_BILL       = "isviewbill";
    private static final String MAX_RETURN_DATA    = "maxreturndata";
    private static final String IS_ENABLE_SIGN_ORG = "isenablesignorg";
    private static final String PAGE_SIZE          = "pagesize";
    private static final String DEFAULT_SORT       = "defaultsort";
    private static final String FUZZY_SEARCH_ENTRY = "entryentity";
    private static final String FIELD_NAME         = "fieldname";
    private static final String FIELD_WIDTH        = "fieldwidth";
    private static final String FIELD_ID           = "fieldid";
    private static final String IS_SEARCH          = "issearch";
    private static final String COMBO_LIST_SHOW    = "iscombolistshow";
    private static final String ORGFUNC            = "orgfunc";
    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";


    /**
     * 查询用户参数
     */
    private static final String SELECT_DATA_FORM_T_BAS_USERPARAMETER = " SELECT FDATA, FUSERID, FFORMID, FEXTEND, FISLISTOPTION FROM T_BAS_USERPARAMETER WHERE FUSERID=? AND FFORMID=? AND FISLISTOPTION=? ";

    /**
     * View type used for an app's system parameters when the app is blank, is not found, or has no
     * orgfunc value.
     */
    private static final String DEFAULT_VIEW_TYPE = "15";
    private static final Log logger = LogFactory.getLog(ParameterReader.class);

    /**
     * Initial capacity for the result maps built below.
     */
    private static final int INITIAL_COLLECTION_SIZE = 16;
    /**
     * <p>
     * 表单参数
     * </p>
     * 
     * @return 表单参数，如果不是单据表单返回空
     */
    public static DynamicObject getBillParameter(final String formId) {
        // A blank form ID yields null without any cache or metadata lookup.
        if (StringUtils.isBlank(formId)) {
            return null;
        }

        MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
        // Only bill entities that name a bill parameter form have bill parameters; basedata and
        // other forms return null here.
        if (!(entityType instanceof BillEntityType)
                || StringUtils.isBlank(((BillEntityType) entityType).getBillParameter())) {
            return null;
        }

        // 从本地缓存获取对象
        DynamicObject billParamObj = ParameterLocalCache.getBillParamDynamicObject(formId);
        // A locally cached object is kept only if its entity type name and version still equal
        // those of the current bill parameter type, so a republished parameter form forces a
        // reload.
        if (null != billParamObj) {
            MainEntityType billParamType = EntityMetadataCache
                    .getDataEntityType(((BillEntityType) entityType).getBillParameter());
            // Even with matching metadata, the local object is used only while its version stamp
            // equals the stamp in ParameterCache; another node that reloaded will have written a
            // newer stamp.
            if (StringUtils.equals(billParamType.getName(), billParamObj.getDataEntityType().getName())
                    && StringUtils.equals(billParamType.getVersion(), billParamObj.getDataEntityType().getVersion())) {

                // 本地缓存版本与远程缓存版本一致才使用本地缓存
                if (StringUtils.equals(ParameterCache.loadBillParamVer(formId),
                        ParameterLocalCache.getBillParamVer(formId))) {
                    return billParamObj;
                }
                // Stale local object: dropped so the code below rebuilds it.
                billParamObj = null;
            } else {
                billParamObj = null;
            }
        }

        // 从远程缓存获取参数数据
        String data = ParameterCache.loadBillParamObj(formId);
        // Remote hit: the serialized data is turned back into an object of the bill parameter
        // type.
        if (null != data) {
            billParamObj = ParameterUtils.serializeToDataEntity(data, ((BillEntityType) entityType).getBillParameter());
        } else {
            // 远程缓存没有，从数据库获取
            String sql = " SELECT FDATA FROM T_BAS_BILLPARAMETER WHERE FFORMID=? ";
            List<SqlParameter> params = new ArrayList<>();
            params.add(new SqlParameter(FFORMID, Types.VARCHAR, formId));
            DynamicObjectCollection existData = SingleORM.query(null, sql,
                    params.toArray(new SqlParameter[params.size()]));

            // Only the first row's first column (FDATA) is used; when the form has no saved row,
            // an empty string is stored and deserialized instead.
            if (existData != null && !existData.isEmpty()) {
                data = existData.get(0).getString(0);
            } else {
                data = "";
            }

            // 更新远程缓存对象
            ParameterCache.putBillParamObj(formId, data);
            // The freshly read data is put into ParameterCache before deserializing, so other
            // nodes can take the remote path instead of querying the table.
            billParamObj = ParameterUtils.serializeToDataEntity(data, ((BillEntityType) entityType).getBillParameter());
        }

        // 更新本地缓存对象，并刷新两层缓存的版本

        ParameterLocalCache.putBillParamDynamicObject(formId, billParamObj);
        // Every reload stamps a new version with millisecond resolution, for example "2024-01-31
        // 10:15:02:347", even when the data itself did not change.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

        String cacheVersion = sdf.format(new Date());
        // The same stamp goes to both caches, so the next call on this node passes the version
        // check, while any node holding an older local stamp reloads on its next call.
        ParameterCache.putBillParamVer(formId, cacheVersion);
        ParameterLocalCache.putBillParamVer(formId, cacheVersion);

        return billParamObj;
    }

    /**
     * 表单参数,如果是单据类型表单，查询表单参数数据生成对象，再封装独立类
     */
    public static BillParam loadBillParameterFormCache(final String formId) {
        // A blank form ID yields null, but a valid form without parameters still yields an empty
        // BillParam.
        if (StringUtils.isBlank(formId)) {
            return null;
        }
        
        // 从本地缓存获取对象，版本与远程缓存一致时直接返回
        BillParam billParam = ParameterLocalCache.getBillParam(formId);
        if (billParam != null) {
            // The BillParam cache shares the bill parameter version with the DynamicObject cache,
            // so any reload in getBillParameter also invalidates this typed view.
            if (StringUtils.equals(ParameterCache.loadBillParamVer(formId), ParameterLocalCache.getBillParamVer(formId))) {
                return billParam;
            }
            billParam = null;
        }
        // May itself reload and write a new version stamp before the BillParam is rebuilt.
        DynamicObject obj = getBillParameter(formId);
        // A BillParam is always built; its sub-settings are filled only when a parameter object
        // exists.
        billParam = new BillParam();
        if (obj != null) {
            // 组装整体参数
            OverallParam overallParam = new OverallParam();
            // Overall settings are read straight from the parameter object's properties; a missing
            // maxreturndata reads as getInt's default.
            overallParam.setViewBill(obj.getBoolean(IS_VIEW_BILL));
            overallParam.setMaxReturnData(obj.getInt(MAX_RETURN_DATA));
            overallParam.setEnableSignOrg(obj.getBoolean(IS_ENABLE_SIGN_ORG));
            billParam.setOverallParam(overallParam);
            
            billParam.setFuzzySearch(getFuzzySearch(obj, formId));
            
            // 手机端F7拾取器设置
            MobileListF7Config mobileListF7Config = new MobileListF7Config(obj.getBoolean("isenabled"));
            mobileListF7Config.setPrimaryField(obj.getString("primaryfield"));
            mobileListF7Config.setSecondField(obj.getString("secondfield"));
            mobileListF7Config.setIconField(obj.getString("iconfield"));
            mobileListF7Config.setShowModal(obj.getBoolean("showmodal"));
            mobileListF7Config.setPageRow(obj.getInt("pagerow"));
            mobileListF7Config.setEnabledTree(obj.getBoolean("isenabledtree"));
            billParam.setMobileListF7Config(mobileListF7Config);
        }
        
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(formId);
        // A form counts as tree basedata when any of its top-level properties is a parent basedata
        // property.
        boolean isTreeBasedata = false;
        DataEntityPropertyCollection properties = mainType.getProperties();
        for (IDataEntityProperty prop : properties) {
            if (prop instanceof ParentBasedataProp) {
                isTreeBasedata = true;
                break;
            }
        }
        // Tree mode survives only for tree basedata, and turning it on also forces the picker to
        // be enabled. For example, isenabledtree=true on a plain bill gives enabledTree=false,
        // while isenabledtree=true with isenabled=false on a tree basedata gives enabled=true.
        if(isTreeBasedata && billParam.getMobileListF7Config().isEnabledTree()) {
            billParam.getMobileListF7Config().setEnabled(true);
        } else {
            billParam.getMobileListF7Config().setEnabledTree(false);
        }
        
        // Stored locally without writing a version, so it stays valid exactly as long as the
        // current version stamps match.
        ParameterLocalCache.putBillParam(formId, billParam);
        return billParam;
    }
    
    /**
     * 表单参数
     */
    public static Map<String, Object> loadBillParameterObjectFromCache(final String formId) {
        // Blank IDs give null, while forms without bill parameters give an empty map (see below).
        if (StringUtils.isBlank(formId)) {
            return null;
        }
        
        Map<String, Object> result = new HashMap<String, Object>(INITIAL_COLLECTION_SIZE);
        DynamicObject obj = getBillParameter(formId);
        // Forms without bill parameters return an empty, newly created map rather than null.
        if (obj == null) {
            return new HashMap<String, Object>();
        }
        
        MainEntityType type = (MainEntityType)obj.getDataEntityType();
        DataEntityPropertyCollection props = type.getProperties();
        
        // Every property of the parameter type is copied by name, so entry collections such as the
        // fuzzy search rows appear as their collection objects.
        for (IDataEntityProperty prop : props) {
            result.put(prop.getName(), obj.get(prop.getName()));
        }
        
        return result;
    }
    
    /**
     * 获取 实体模糊查询相关参数，如果表单是基础资料，编码和名称字段默认显示在列表字段中
     */
    private static FuzzySearch getFuzzySearch(DynamicObject dataEntity, String formId) {
        // Only basedata forms provide a BasedataEntityType; for other forms, captions come from
        // each row's own fieldname and no field is forced into the dropdown list.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(formId);
        BasedataEntityType entityType = null;
        if(dataEntityType instanceof BasedataEntityType) {
            entityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(formId);
        }
        DynamicObjectCollection entryList = null;
        if(dataEntity != null) {
            entryList = (DynamicObjectCollection) dataEntity.get(FUZZY_SEARCH_ENTRY);
        }
        IDataEntityProperty property = null;

        // No fuzzy search rows means no FuzzySearch at all, and the caller stores null.
        if (entryList != null && !entryList.isEmpty()) {
            FuzzySearch setting = new FuzzySearch();
            for (DynamicObject entry : entryList) {
                // 字段名称
                String fieldId = entry.getString(FIELD_ID);
                // Rows without a field ID are skipped entirely, so they take no search or list
                // position.
                if (StringUtils.isBlank(fieldId)) {
                    continue;
                }
                // For basedata, the caption follows the current display name of the field; the
                // row's saved fieldname is used only when the field cannot be found.
                property = entityType != null ? entityType.findProperty(fieldId) : null;
                String fieldName;
                if (property != null) {
                    fieldName = property.getDisplayName().toString();
                } else {
                    fieldName = entry.get(FIELD_NAME).toString();
                }
                // 字段宽度
                BigDecimal width = (BigDecimal)entry.get(FIELD_WIDTH);
                // A row without a width gets 150.
                float fieldWidth = width != null ? width.floatValue() : 150;
                
                int comboListIndex = -1;
                // A row enters the dropdown list when it is ticked for list display, or when it is
                // the basedata's number or name field. Its index is the current list size, so rows
                // are appended in row order. For example, an unticked name field still gets index
                // 0 on an empty list, but its visible flag stays false.
                if(Boolean.TRUE.equals(entry.get(COMBO_LIST_SHOW)) || (entityType != null && (StringUtils.equals(fieldId, entityType.getNumberProperty()) || StringUtils.equals(fieldId, entityType.getNameProperty())))) {
                    // The last argument passed to addItem below is true only when iscombolistshow
                    // is Boolean.TRUE, so number and name fields added without the tick are listed
                    // but not shown.
                    comboListIndex = setting.getComboListFields().size();
                }
                // 添加
                addItem(setting, fieldId, fieldName, fieldWidth,
                        // 搜索字段 索引
                        Boolean.TRUE.equals(entry.get(IS_SEARCH)) ? setting.getSearchFields().size() : -1,
                        // 列表字段 索引
                        comboListIndex,
                        // 是否显示在列表字段
                        Boolean.TRUE.equals(entry.get(COMBO_LIST_SHOW))
                                ? ((Boolean) entry.get(COMBO_LIST_SHOW)).booleanValue() : false);

            }
            // dataEntity is non-null here because the rows came from it. A blank pagesize gives
            // 20; otherwise the text is parsed as an int. A blank defaultsort gives true.
            setting.setPageSize(
                    StringUtils.isBlank(dataEntity.get(PAGE_SIZE)) ? 20 : Integer.parseInt(dataEntity.get(PAGE_SIZE).toString()));
            setting.setDefaultSort(StringUtils.isBlank(dataEntity.get(DEFAULT_SORT)) ? true
                    : Boolean.parseBoolean(dataEntity.get(DEFAULT_SORT).toString()));

            return setting;
        }

        return null;
    }

    /**
     * 添加
     *
     * @param id: 字段ID
     * @param caption: 字段名称
     * @param searchIndex: 搜索字段 索引
     * @param comboListIndex: 列表字段 索引
     * @param visible: 是否能在列表中显示
     */
    private static void addItem(FuzzySearch setting, String id, String caption, float width, int searchIndex, int comboListIndex, boolean visible) {
        // The column object is created for every call, but it is stored only if it has a list
        // index.
        ShowColumn item = new ShowColumn(id, caption, width, visible);
        if (comboListIndex != -1) {
            // Callers pass the current list size, so add(index, ...) appends; -1 means the field
            // is not listed.
            setting.getComboListFields().add(comboListIndex, item);
        }

        if (searchIndex != -1) {
            // Same rule for search fields: the current size appends, and -1 leaves the field out
            // of the search.
            setting.getSearchFields().add(searchIndex, id);
        }
    }

    /**
     * <p>
     * 单据类型表单参数
     * </p>
     * 
     * @return 单据类型表单参数，如果不是单据表单返回空
     */
    public static DynamicObject getBillTypeParameter(final String formId, final String paramFormId, final long billTypeId) {
        // Bill type ID 0 means no bill type and returns null without querying.
        if (billTypeId == 0l) {
            return null;
        }
        String sql = " SELECT FDATA FROM T_BAS_BILLTYPEPARAMETER WHERE FFORMID=? AND FBILLTYPEID=? ";
        List<SqlParameter> params = new ArrayList<>();
        params.add(new SqlParameter(":FFORMID", Types.VARCHAR, formId));
        params.add(new SqlParameter(":FBILLTYPEID", Types.BIGINT, billTypeId));
        DynamicObjectCollection existData = SingleORM.query(null, sql, params.toArray(new SqlParameter[params.size()]));
        // Rows are returned only for bill entity forms, deserialized into the paramFormId type;
        // any other form ID gives null even if rows exist.
        if (StringUtils.isNotBlank(formId)) {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
            if (entityType instanceof BillEntityType) {
                return ParameterUtils.serializeToDataEntity(existData, paramFormId);
            }
        }
        return null;
    }

    public static Map<String, Object> loadPublicParameterFromCache() {
        
        // The cached public parameter map is used when present; otherwise it is rebuilt from the
        // table.
        Map<String, Object> result = ParameterCache.getPublicParameter();
        
        if(result == null) {
            DynamicObject paramData = queryPublicParameter();
            // When no public parameter form is registered, an empty map is returned and nothing is
            // cached, so the next call queries again.
            if(paramData == null) {
                return new HashMap<String, Object>();
            }
            
            MainEntityType type = (MainEntityType)paramData.getDataEntityType();
            result = new HashMap<String, Object>(INITIAL_COLLECTION_SIZE);
            DataEntityPropertyCollection props = type.getProperties();
            
            // Each property of the public parameter type is copied by name into the map that gets
            // cached.
            for (IDataEntityProperty prop : props) {
                result.put(prop.getName(), paramData.get(prop.getName()));
            }
            
            ParameterCache.putPublicParameter(result);
        }
        // The ",2" option is removed from showcontent before returning, e.g.
        // "1,2,3" becomes "1,3", whether the values come from the cache or the database.
        Object showContent = result.get("showcontent");
        if(showContent != null) {
            String showContentNew = (String)showContent;
            showContentNew = showContentNew.replace(",2", "");
            result.put("showcontent", showContentNew);
        }
        
        return result;
    }
    
    /**
     * <p>
     * 系统公共参数
     * </p>
     * 
     * @return 系统公共参数
     */
    private static DynamicObject queryPublicParameter() {
        // Public parameters are registered with no cloud and no app, which getParameterObject
        // queries as single spaces.
        ParamPublishObject param = getParameterObject(null, null);
        if (param == null) {
            logger.error("获取系统公共参数表单信息为空");
            return null;
        }

        // Public parameter data is kept at organization 0, view type "0" and account book 0.
        String sql = "SELECT FDATA FROM T_BAS_SYSPARAMETER WHERE FPARAMID=? AND FORGID=? AND FVIEWTYPEID=? AND FACCTBOOKID=?";
        List<SqlParameter> params = new ArrayList<>();
        params.add(new SqlParameter(FPARAMID, Types.VARCHAR, param.getId()));
        params.add(new SqlParameter(FORGID, Types.BIGINT, 0));
        params.add(new SqlParameter(FVIEWTYPEID, Types.VARCHAR, "0"));
        params.add(new SqlParameter(FACCTBOOKID, Types.BIGINT, 0));
        DynamicObjectCollection existData = SingleORM.query(null, sql, params.toArray(new SqlParameter[params.size()]));

        // The query result is deserialized into the public parameter form's type.
        return ParameterUtils.serializeToDataEntity(existData, param.getFormId());
    }

    /**
     * <p>
     * 系统公共参数
     * </p>
     * 
     * @return 系统公共参数
     */
    public static DynamicObject getPublicParameter() {
        // Queries the table on every call and skips ParameterCache, unlike
        // loadPublicParameterFromCache.
        DynamicObject pp = queryPublicParameter();
        if (pp != null ) {
            Object sc = pp.get("showContent");
            if(sc != null) {
                String showContentNew = (String) sc;
                // The same ",2" removal as in loadPublicParameterFromCache, applied here through
                // the showContent property of the object.
                showContentNew = showContentNew.replace(",2", "");
                pp.set("showContent", showContentNew);
            }
        }
        return pp;
    }

    /**
     * <p>
     * 系统参数
     * </p>
     * 
     * @param cloudId - 所属云空间ID
     * @param appId - 所属应用ID
     * @param viewType - 视图类型
     * @param orgId - 参数维度：组织
     * @param acctBookId - 账簿ID
     * @return 系统参数
     */
    @Deprecated
    public static DynamicObject getSystemParameter(String cloudId, String appId, String viewType, long orgId, long acctBookId) {
        // Without an enabled parameter form for the cloud and app, there is nothing to read and
        // null is returned.
        ParamPublishObject param = getParameterObject(cloudId, appId);
        if (param == null) {
            return null;
        }
        // 得到组织的上级组，包括本身
        List<Long> orgIds = ParameterHelper.getSuperiorOrgIds(orgId, viewType);
        // 获取组织及其上级信息，数据结构 "FID，FPARENTID，FNUMBER，FISCREATEORG"，例{{123,125,"BM0000042",
        // "1"}}
        List<Map<String, Object>> orgs = ParameterHelper.getAllSuperiorOrg(orgIds, viewType);
        // 获取数据库中当前组织及其上级的组织参数信息
        List<Map<String, Object>> orgParams = ParameterHelper.getOrgParamFromDB(
                param.getFormId(), orgIds, viewType, param.getId(), acctBookId, getGroupControlFields(param.getFormId()));
        // The merged values for orgId come from ParameterHelper.handleParameter, which is given
        // the stored rows of orgId and its superiors, the form's parameter items and the superior
        // organization details.
        List<String> paramItems = ParamConvert.getParamItems(param.getFormId());
        Map<ParamKey, ParamRow> rows = ParamConvert.getParamRows(orgParams, paramItems);
        Map<String, Object> paramData = ParameterHelper.handleParameter(rows, paramItems, orgId, orgs);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(param.getFormId());
        // The merged values are written into a new instance of the parameter form's type, one
        // property per map key.
        DynamicObject result = (DynamicObject) entityType.createInstance();
        for (Map.Entry<String, Object> entry : paramData.entrySet()) {
            result.set(entry.getKey(), entry.getValue());
        }

        return result;
    }
    
    /**
     * <p>
     * 系统参数
     * </p>
     * 
     * @param cloudId - 所属云空间ID
     * @param appId - 所属应用ID
     * @param viewType - 视图类型
     * @param orgId - 参数维度：组织
     * @param acctBookId - 账簿ID
     * @return 系统参数
     */
    public static Map<String, Object> loadSystemParameterFromCache(String cloudId, String appId, String viewType,
            long orgId, long acctBookId) {
        // The view type comes from the orgfunc field of the app record in bos_devportal_bizapp,
        // loaded through the business data cache.
        String appViewType = null;
        if (StringUtils.isNotBlank(appId)) {
            List<String> fieldKeys = new ArrayList<>();
            fieldKeys.add(ORGFUNC);
            DynamicObjectType bizAppType = EntityMetadataCache.getSubDataEntityType(BOS_DEVPORTAL_BIZAPP, fieldKeys);
            Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(new Object[] { appId }, bizAppType);
            if (objs.containsKey(appId)) {
                appViewType = objs.get(appId).getString(ORGFUNC);
            }
        }

        // Blank app IDs, unknown apps and apps without orgfunc all fall back to view type "15".
        if (StringUtils.isBlank(appViewType)) {
            appViewType = DEFAULT_VIEW_TYPE;
        }

        // The cache is consulted only when cloudId is blank; with a cloud ID, result stays null
        // and the parameters are always rebuilt from the database.
        Map<String, Object> result = StringUtils.isBlank(cloudId)
                ? ParameterCache.getAppParameter(appId, appViewType, orgId, acctBookId) : null;
       logger.debug("获取参数缓存，result=" + result + ", 参数(cloudId,appId,viewType,orgId,acctBookId)：" + cloudId + ","
                    + appId + "," + appViewType + "," + orgId + "," + acctBookId);

        if (result == null) {
            ParamPublishObject param = getParameterObject(cloudId, appId);
            // No enabled parameter form: null is returned and nothing is cached.
            if (param == null) {
                return null;
            }
            // 得到组织的上级组，包括本身
            List<Long> orgIds = ParameterHelper.getSuperiorOrgIds(orgId, appViewType);
            // 获取组织及其上级信息，数据结构 "FID，FPARENTID，FNUMBER，FISCREATEORG"，例{{123,125,"BM0000042",
            // "1"}}
            List<Map<String, Object>> orgs = ParameterHelper.getAllSuperiorOrg(orgIds, appViewType);
            // 获取数据库中当前组织及其上级的组织参数信息
            List<Map<String, Object>> orgParams = ParameterHelper.getOrgParamFromDB(param.getFormId(), orgIds,
                    appViewType, param.getId(), acctBookId, getGroupControlFields(param.getFormId()));
            List<String> paramItems = ParamConvert.getParamItems(param.getFormId());
            Map<ParamKey, ParamRow> rows = ParamConvert.getParamRows(orgParams, paramItems);
            Map<String, Object> paramData = ParameterHelper.handleParameter(rows, paramItems, orgId, orgs);
            // The merged values are copied into a fresh map before caching and returning.
            result = new HashMap<String, Object>(INITIAL_COLLECTION_SIZE);

            for (Map.Entry<String, Object> entry : paramData.entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }

            if (StringUtils.isBlank(cloudId)) { //指定了云空间时不缓存
                ParameterCache.putAppParameter(appId, appViewType, orgId, acctBookId, result);
                logger.debug("缓存参数，result=" + result + ", 参数(appId,viewType,orgId,acctBookId)：" + appId
                        + "," + appViewType + "," + orgId + "," + acctBookId);
            }
        }

        return result;
    }

    /**
     * <p>
     * 系统参数
     * </p>
     * 
     * @param cloudId - 所属云空间ID
     * @param appId - 所属应用ID
     * @param viewType - 视图类型
     * @param orgIds - 参数维度：组织列表
     * @param acctBookId - 账簿ID
     * @return 以组织id为键，Map<String, Object>为值的Map
     */
    public static Map<String, Map<String, Object>> loadBatchSystemParameterByOrg(String cloudId, String appId, String viewType,
            List<Long> orgIds, long acctBookId) {
        // The same view type resolution as getOrgViewType: the app's orgfunc, else "15".
        String appViewType = null;
        if (StringUtils.isNotBlank(appId)) {
            List<String> fieldKeys = new ArrayList<>();
            fieldKeys.add(ORGFUNC);
            DynamicObjectType bizAppType = EntityMetadataCache.getSubDataEntityType(BOS_DEVPORTAL_BIZAPP, fieldKeys);
            Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(new Object[] { appId }, bizAppType);
            if (objs.containsKey(appId)) {
                appViewType = objs.get(appId).getString(ORGFUNC);
            }
        }

        if (StringUtils.isBlank(appViewType)) {
            appViewType = DEFAULT_VIEW_TYPE;
        }

        ParamPublishObject param = getParameterObject(cloudId, appId);
        if (param == null) {
            // Without a parameter form, this logs and returns null for the whole batch.
            logger.error(String.format("Get ParamPublishObject null, cloudId=%s,appId=%s", cloudId, appId));
            return null;
        }
        // Superiors of all requested organizations are merged into one set, so organizations and
        // parameters are each fetched in a single query. For example, orgs 5 and 6 under parent 1
        // give {5, 6, 1}.
        Set<Long> setOrgs = new HashSet<>();
        for(Long orgId: orgIds){
            // 得到组织的上级组，包括本身
            List<Long> superiorOrgIds = ParameterHelper.getSuperiorOrgIds(orgId, appViewType);
            setOrgs.addAll(superiorOrgIds);
        }
        List<Long> superiorOrgIds = new ArrayList <>(setOrgs);
        // 获取组织及其上级信息，数据结构 "FID，FPARENTID，FNUMBER，FISCREATEORG"，例{{123,125,"BM0000042",
        // "1"}}
        List<Map<String, Object>> orgs = ParameterHelper.getAllSuperiorOrg(superiorOrgIds, appViewType);
        // 获取数据库中当前组织及其上级的组织参数信息
        List<Map<String, Object>> orgParams = ParameterHelper.getOrgParamFromDB(param.getFormId(), superiorOrgIds,
                appViewType, param.getId(), acctBookId, getGroupControlFields(param.getFormId()));
        List<String> paramItems = ParamConvert.getParamItems(param.getFormId());
        Map<ParamKey, ParamRow> rows = ParamConvert.getParamRows(orgParams, paramItems);
        Map<String, Map<String, Object>> mapRet = new HashMap <>(INITIAL_COLLECTION_SIZE);
        // Each requested organization is merged separately from the shared rows. Keys are the
        // organization ID as a string, so duplicate IDs in orgIds leave one entry.
        for(Long orgId: orgIds) {
            Map<String, Object> paramData = ParameterHelper.handleParameter(rows, paramItems, orgId, orgs);
            Map<String, Object> result = new HashMap<String, Object>(INITIAL_COLLECTION_SIZE);
            for (Map.Entry<String, Object> entry : paramData.entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }
            mapRet.put(String.valueOf(orgId), result);
        }
        return mapRet;
    }

    /**
     * <p>
     * 获取系统参数。<br>
     * 先从缓存中获取所有组织的的缓存参数，查找不到再从数据库中获取的组织指定系统参数
     * </p>
     * 
     * @param cloudId - 所属云空间ID
     * @param appId - 所属应用ID
     * @param viewType - 视图类型
     * @param orgIds - 参数维度：组织
     * @param acctBookId - 账簿ID
     * @return 以组织id为键，Map<String, Object>为值的Map
     */
    public static Map<String, Map<String, Object>> loadBatchSystemParameterByOrgFromCache(String cloudId, String appId, String viewType,
            List<Long> orgIds, long acctBookId) {
        // The cache key uses the app's view type; the viewType argument is only passed through to
        // the database path.
        String appViewType = getOrgViewType(appId);
        // Cached entries are keyed by ParameterCache.genAppInnerKey(view type, org, account book),
        // not by plain organization ID.
        Map<String, Map<String, Object>> params = ParameterCache.getBatchAppParameterByOrg(appId, appViewType, orgIds, acctBookId);
        // When nothing is cached, every organization is loaded from the database and the whole
        // result, keyed by organization ID string, is cached.
        if(params == null || params.isEmpty()) {
            // 全部从数据库里面获取
            params = loadBatchSystemParameterByOrg(cloudId, appId, viewType, orgIds, acctBookId);
            // 更新缓存
            ParameterCache.putBatchAppParameter(appId, appViewType, acctBookId, params);
        }else {
            List<Long> orgHasNulls = null;
            // 查找是否有没缓存的组织
            for(Long orgId: orgIds){
                String key = ParameterCache.genAppInnerKey(appViewType, orgId, acctBookId);
                Object value = params.get(key);
                if (value == null){
                    if (orgHasNulls == null){
                        orgHasNulls = new ArrayList <>();
                    }
                    orgHasNulls.add(orgId);
                }
            }

            Map<String, Map<String, Object>> mapParam = new HashMap <>(INITIAL_COLLECTION_SIZE);

            Map<String, Map<String, Object>> paramHasNulls = null;
            if (orgHasNulls != null){
                // 从数据库里面获取这些没缓存过的组织数据
                paramHasNulls = loadBatchSystemParameterByOrg(cloudId, appId, viewType, orgHasNulls, acctBookId);
            }

            // 从缓存里面过滤所需的组织的参数
            for(Long orgId: orgIds){
                // Cached values are rekeyed from the inner key to the organization ID string;
                // missing ones are put as null and replaced by the putAll below.
                String key = ParameterCache.genAppInnerKey(appViewType, orgId, acctBookId);
                mapParam.put(String.valueOf(orgId), params.get(key));
            }

            if (paramHasNulls != null){
                // Database results overwrite the null placeholders for the same organization ID
                // keys.
                mapParam.putAll(paramHasNulls);
            }

            // 将所需组织的参数更新到缓存
            ParameterCache.putBatchAppParameter(appId, appViewType, acctBookId, mapParam);
            return mapParam;
        }
        return params;
    }

    /** The view an app's parameters are kept under: the app's org function, else "15". */
    public static  String getOrgViewType(String appId) {
        String appViewType = null;
        if (StringUtils.isNotBlank(appId)) {
            List<String> fieldKeys = new ArrayList<>();
            fieldKeys.add(ORGFUNC);
            DynamicObjectType bizAppType = EntityMetadataCache.getSubDataEntityType(BOS_DEVPORTAL_BIZAPP, fieldKeys);
            Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(new Object[] { appId }, bizAppType);
            // An app that the cache load does not return leaves the view type blank, so the
            // default applies.
            if (objs.containsKey(appId)) {
                appViewType = objs.get(appId).getString(ORGFUNC);
            }
        }

        if (StringUtils.isBlank(appViewType)) {
            appViewType = DEFAULT_VIEW_TYPE;
        }
        return appViewType;
    }

    /**
     * <p>
     * 查询表单的需要构建多重组织控制的参数字段
     * </p>
     * 
     * @param formId - 业务实体
     * @return 参数字段集合
     */
    public static List<String> getGroupControlFields(String formId) {
        // Collects the keys of all fields, including entry fields, marked for group control; these
        // are passed to the org parameter query so those fields are handled across the
        // organization hierarchy.
        List<String> fields = new ArrayList<>();
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        Map<String, IDataEntityProperty> props = type.getAllFields();
        IDataEntityProperty prop = null;
        for (Map.Entry<String, IDataEntityProperty> item : props.entrySet()) {
            prop = item.getValue();
            // The plain field, basedata and multi-basedata property types are each checked for the
            // group control flag.
            if ((prop instanceof FieldProp && ((FieldProp) prop).isGroupControl())
                    || (prop instanceof BasedataProp && ((BasedataProp) prop).isGroupControl())
                    || (prop instanceof MulBasedataProp && ((MulBasedataProp) prop).isGroupControl())) {
                fields.add(item.getKey());
            }
        }

        return fields;
    }

    /**
     * <p>
     * 系统参数
     * </p>
     * 
     * @param cloudId - 所属云空间ID
     * @param appId - 所属应用ID
     * @param orgId - 参数维度：组织
     * @param acctBookId - 账簿ID
     * @return 系统参数
     */
    @Deprecated
    public static DynamicObject getSystemParameter(String cloudId, String appId, long orgId, long acctBookId) {
        // Without an enabled parameter form, null is returned.
        ParamPublishObject param = getParameterObject(cloudId, appId);
        if (param == null) {
            return null;
        }

        // Reads the exact organization and account book row with no view type filter and no
        // merging from superior organizations.
        String sql = "SELECT FDATA FROM T_BAS_SYSPARAMETER WHERE FPARAMID=? AND FORGID=? AND FACCTBOOKID=?";
        List<SqlParameter> params = new ArrayList<>();
        params.add(new SqlParameter(FPARAMID, Types.VARCHAR, param.getId()));
        params.add(new SqlParameter(FORGID, Types.BIGINT, orgId));
        params.add(new SqlParameter(FACCTBOOKID, Types.BIGINT, acctBookId));
        DynamicObjectCollection existData = SingleORM.query(null, sql, params.toArray(new SqlParameter[params.size()]));

        // The rows are deserialized into the parameter form's type.
        return ParameterUtils.serializeToDataEntity(existData, param.getFormId());
    }

    /**
     * <p>
     * 用户参数
     * </p>
     * 
     * @param userId - 用户ID
     * @param formId - 表单ID
     * @return 用户参数
     */
    public static DynamicObject getUserOptionParameter(Long userId, String formId, String extend) {
        String sql = SELECT_DATA_FORM_T_BAS_USERPARAMETER;
        List<SqlParameter> params = new ArrayList<>();
        params.add(new SqlParameter(FUSERID, Types.BIGINT, userId));
        params.add(new SqlParameter(FFORMID, Types.VARCHAR, formId));
        // FISLISTOPTION=false selects form options as opposed to list options.
        params.add(new SqlParameter(FISLISTOPTION, Types.BOOLEAN, false));
        DynamicObjectCollection existData = SingleORM.query(null, sql, params.toArray(new SqlParameter[params.size()]));
        // Iterates backwards so removing a row does not shift rows not yet visited. A row is kept
        // when both extend values are blank or when they are equal; for example, extend "a"
        // against rows "", "a" and "b" keeps only "a".
        for (int i = existData.size() - 1; i >= 0; i--) {
            String extendValue = existData.get(i).getString(FEXTEND);
            if (!StringUtils.isBlank(extend) || !StringUtils.isBlank(extendValue)) {
                if (!StringUtils.equals(extend, extendValue)) {
                    existData.remove(i);
                }
            }
        }
        // Only bill entity forms have a user option type to deserialize into; other forms give
        // null.
        if (StringUtils.isNotBlank(formId)) {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
            if (entityType instanceof BillEntityType) {
                return ParameterUtils.serializeToDataEntity(existData, entityType.getUserOption());
            }
        }

        return null;
    }

    /**
     * <p>
     * 用户-列表参数
     * </p>
     * 
     * @param userId - 用户ID
     * @param formId - 表单ID
     * @param extend -扩展字段
     * @return 用户参数
     */
    public static DynamicObject getListOptionParameter(long userId, String formId, String listOption, String extend) {
        // FISLISTOPTION=true selects list options; the rows are deserialized into the listOption
        // form with no check of the form's type.
        String sql = SELECT_DATA_FORM_T_BAS_USERPARAMETER;
        List<SqlParameter> params = new ArrayList<>();
        params.add(new SqlParameter(FUSERID, Types.BIGINT, userId));
        params.add(new SqlParameter(FFORMID, Types.VARCHAR, formId));
        params.add(new SqlParameter(FISLISTOPTION, Types.BOOLEAN, true));
        DynamicObjectCollection existData = SingleORM.query(null, sql, params.toArray(new SqlParameter[params.size()]));
        // The same backward extend filter as getUserOptionParameter.
        for (int i = existData.size() - 1; i >= 0; i--) {
            String extendValue = existData.get(i).getString(FEXTEND);
            if (!StringUtils.isBlank(extend) || !StringUtils.isBlank(extendValue)) {
                if (!StringUtils.equals(extend, extendValue)) {
                    existData.remove(i);
                }
            }
        }
        return ParameterUtils.serializeToDataEntity(existData, listOption);
    }

    /**
     * <p>
     * 判断用户-列表参数是否存在
     * </p>
     * 
     * @param userId - 用户ID
     * @param formId - 表单ID
     * @param extend -扩展字段
     * @return 是否存在
     */
    public static boolean isExistListOptionParameter(long userId, String formId, String listOption, final String extend) {
        String sql = SELECT_DATA_FORM_T_BAS_USERPARAMETER;
        List<SqlParameter> params = new ArrayList<>();
        params.add(new SqlParameter(FUSERID, Types.BIGINT, userId));
        params.add(new SqlParameter(FFORMID, Types.VARCHAR, formId));
        params.add(new SqlParameter(FISLISTOPTION, Types.BOOLEAN, true));

        // Rows are streamed and checking stops at the first row whose extend matches under the
        // same rule as the filters above, so no data is deserialized.
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    String extendValue = rs.getString(FEXTEND);
                    if (StringUtils.isBlank(extend) && StringUtils.isBlank(extendValue)) {
                        return true;
                    } else if (StringUtils.equals(extend, extendValue)) {
                        return true;
                    }
                }
                return false;
            }
        };
        // Runs on the base database route and returns the handler's boolean.
        return DB.query(DBRoute.base, sql, params.toArray(new SqlParameter[params.size()]), action);
    }

    /**
     * <p>
     * 获取自定义参数
     * </p>
     * 
     * @param userId - 用户ID
     * @param formId - 表单ID
     * @param paramKey - 参数Key
     * @return 自定义参数
     */
    public static String getUserCustParameter(Long userId, String formId, final String paramKey) {
        String sql = SELECT_DATA_FORM_T_BAS_USERPARAMETER;
        List<SqlParameter> params = new ArrayList<>();
        params.add(new SqlParameter(FUSERID, Types.BIGINT, userId));
        // A blank form ID is sent as a single space, not NULL, so it only matches rows stored with
        // that value.
        params.add(new SqlParameter(FFORMID, Types.VARCHAR, StringUtils.isBlank(formId) ? " " : formId));
        params.add(new SqlParameter(FISLISTOPTION, Types.BOOLEAN, false));
        ResultSetHandler<String> action = new ResultSetHandler<String>() {

            @Override
            public String handle(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    String extendValue = rs.getString(FEXTEND);
                    // The parameter key is matched against FEXTEND with the same blank-or-equal
                    // rule; the raw FDATA text of the first match is returned, or null when none
                    // matches.
                    if (StringUtils.isBlank(paramKey) && StringUtils.isBlank(extendValue)) {
                        return rs.getString(FDATA);
                    } else if (StringUtils.equals(paramKey, extendValue)) {
                        return rs.getString(FDATA);
                    }
                }
                return null;
            }

        };
        return DB.query(DBRoute.base, sql, params.toArray(new SqlParameter[params.size()]), action);
    }

    /**
     * @param cloudId - 所属云空间ID
     * @param appId - 所属应用ID
     * @return 根据云空间ID和应用ID获得系统参数配置信息
     */
    public static ParamPublishObject getParameterObject(String cloudId, String appId) {
        // Cached console entries are tried first, keyed by cloud and app.
        ParamPublishObject param = ParameterCache.getParamPublishObject(cloudId, appId);
        if (param == null) {
            // 缓存没有，查询数据库
            String sql = "SELECT FID, FFORMID, FCLOUDID, FAPPID, FACCTBOOKENABLED FROM T_BAS_SYSPARACONSOLE WHERE FCLOUDID=? AND FAPPID=? AND FENABLED='1'";
            List<SqlParameter> params = new ArrayList<>();
            // Blank cloud or app IDs are queried as a single space; this is how
            // getParameterObject(null, null) finds the public parameter form.
            params.add(new SqlParameter(FCLOUDID, Types.VARCHAR, StringUtils.isBlank(cloudId) ? " " : cloudId));
            params.add(new SqlParameter(FAPPID, Types.VARCHAR, StringUtils.isBlank(appId) ? " " : appId));

            DynamicObjectCollection collection = SingleORM.query(null, sql, params.toArray(new SqlParameter[params.size()]));
            // A miss is logged and not cached, so each later call queries the table again.
            if (collection == null || collection.isEmpty()) {
                logger.info(String.format("REDIS系统参数表单信息缓存为空，DB加载信息也为空了，SQL=%s，SqlParam=%s", sql, params.toString()));
                return null;
            }
            
            // 查询到数据，放入缓存
            param = new ParamPublishObject();
            // Each row overwrites the same object, so if several enabled rows exist, the last one
            // returned wins.
            for (DynamicObject obj : collection) {
                param.setId(obj.get(0).toString());
                param.setFormId(obj.get(1).toString());
                param.setCloudId(obj.get(2).toString());
                param.setAppId(obj.get(3).toString());
                param.setActBookEnable(obj.getBoolean(4));
            }

            // Only a found entry is stored in ParameterCache.
            ParameterCache.putParamPublishObject(param);
        }

        return param;
    }
    
    /**
     * @param subSystem - 所属子系统
     * @return 返回子系统对应并启用了的表单id
     */
    public static String getParameterFormId(String subSystem) {
        subSystem = StringUtils.isBlank(subSystem) ? "public/common" : subSystem; //未传所属子系统默认取公共子系统
        
        // Read directly from the console table each time, without caching.
        DynamicObjectCollection collection = SingleORM.query(
                null,
                " SELECT FFORMID FROM T_BAS_SYSPARACONSOLE WHERE FSUBSYSTEM = ? AND FENABLED = '1' ",
                new SqlParameter[] { new SqlParameter(FSUBSYSTEM, Types.VARCHAR, subSystem) }
                );
        
        // Only the first enabled form of the subsystem is returned; no row gives null.
        return collection != null && !collection.isEmpty() ? collection.get(0).getString(0) : null;
    }
    
    /**
     * @param cloudId - 所属云空间ID
     * @param appId - 所属应用ID
     * @return 根据云空间ID和应用ID获得系统参数配置信息
     */
    public static List<ParamPublishObject> getParameterObjects(String cloudId, String appId) {

        // Never returns null: no matching enabled row with a form ID gives an empty list. Nothing
        // here is cached.
        List<ParamPublishObject> result = new ArrayList<>();
        String sql = " SELECT FCLOUDID, FAPPID, FFORMID, FACCTBOOKENABLED FROM T_BAS_SYSPARACONSOLE WHERE FCLOUDID=? AND FAPPID=? AND FENABLED = '1' AND FFORMID IS NOT NULL ";
        List<SqlParameter> params = new ArrayList<>();
        params.add(new SqlParameter(":FCLOUDID", Types.VARCHAR, StringUtils.isBlank(cloudId) ? " " : cloudId));
        params.add(new SqlParameter(":FAPPID", Types.VARCHAR, StringUtils.isBlank(appId) ? " " : appId));

        DynamicObjectCollection collection = SingleORM.query(null, sql, params.toArray(new SqlParameter[params.size()]));
        if (collection != null && !collection.isEmpty()) {

            ParamPublishObject param = null;
            for (DynamicObject object : collection) {
                param = new ParamPublishObject();
                // Null cloud or app columns leave those fields unset on the entry.
                if (object.get(0) != null) {
                    param.setCloudId(object.getString(0));
                }

                if (object.get(1) != null) {
                    param.setAppId(object.getString(1));
                }

                param.setFormId(object.getString(2));
                param.setActBookEnable(object.getBoolean(3));

                result.add(param);
            }
        }

        return result;
    }

    /**
     * @param paramFormId - 参数业务实体
     * @return 系统参数配置信息
     */
    public static ParamPublishObject getParameterObjByFormId(String paramFormId) {
        // Unlike getParameterObject, this also reads FSELECTEDFIELDS and looks the entry up by
        // parameter form ID.
        String sql = "SELECT FID, FFORMID, FCLOUDID, FAPPID, " +
        "FSELECTEDFIELDS" +
        " from T_BAS_SYSPARACONSOLE where FENABLED='1' and FFORMID=?";
        List<SqlParameter> param = new ArrayList<>();
        param.add(new SqlParameter(Types.VARCHAR, paramFormId));
        DynamicObjectCollection doc = SingleORM.query(null, sql, param.toArray(new SqlParameter[param.size()]));
        if (doc != null && !doc.isEmpty()) {
            ParamPublishObject pO = new ParamPublishObject();
            // If several enabled rows share the form ID, the last row read wins.
            for (DynamicObject obj : doc) {
                pO.setId(obj.get(0).toString());
                pO.setFormId(obj.get(1).toString());
                pO.setCloudId(obj.get(2).toString());
                pO.setAppId(obj.get(3).toString());

                // A null FSELECTEDFIELDS is kept as null rather than turned into text.
                pO.setSelectedFields(obj.get(4) != null ? obj.get(4).toString() : null);
            }

            return pO;
        }
        return null;
    }

    /**
     * 获取默认账簿
     * 
     * @param cloudId - 所属云空间ID
     * @param appId - 所属应用ID
     * @param viewType - 视图类型
     * @param orgId - 组织ID
     * @return 账簿ID，查不到返回空
     */
    public static Object queryAcctBookId(String cloudId, String appId, String viewType, long orgId) {
        // Returns null, after logging, when the cloud and app have no enabled parameter form.
        ParamPublishObject param = getParameterObject(cloudId, appId);
        if (param == null) {
            logger.error("获取参数表单信息为空");
            return null;
        }
        // Not filtered by account book; any row of this organization and view type can supply the
        // ID.
        String sql = "SELECT FACCTBOOKID FROM T_BAS_SYSPARAMETER WHERE FPARAMID=? AND FORGID=? AND FVIEWTYPEID=?";
        List<SqlParameter> params = new ArrayList<>();
        params.add(new SqlParameter(FPARAMID, Types.VARCHAR, param.getId()));
        params.add(new SqlParameter(FORGID, Types.BIGINT, orgId));
        params.add(new SqlParameter(FVIEWTYPEID, Types.VARCHAR, viewType));
        DynamicObjectCollection existData = SingleORM.query(null, sql, params.toArray(new SqlParameter[params.size()]));

        if (existData == null || existData.size() == 0) {
            return null;
        }

        // The first row's value is returned as read from the database; no row gives null.
        return existData.get(0).get("FACCTBOOKID");
    }
    

}
