/*
 * Static helper for basic data: exchange rates, work calendars, measure-unit conversion,
 * accounting systems, controlled assistant data and control plugins, with most other calls handed
 * straight to IBaseDataService. Exchange rates try the direct rate first and, if that is absent or
 * zero, the indirect rate with the currencies swapped. Work calendars fall back to the calendar of
 * a superior organisation in view "01" when an organisation has none of its own. Unit conversion
 * goes through getMUConv, which caches each result per thread. A cache miss tries the material's
 * own multi-unit rows, then a search over the general conversion table plus mirrored rows, and may
 * save a newly found ratio back as a multi-unit row in its own transaction. Control plugins are
 * resolved by class name, and the name, or a "DATA_LOADED" marker when none is configured, is kept
 * in BaseDataCtrlCache.
 */
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.basedata.cache.BaseDataCtrlCache;
import kd.bos.basedata.query.BasedataGroupManager;
import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 获取基础资料ID的帮助类，涉及到汇率等的处理
 * 
 */
public class BaseDataServiceHelper {

    private final static String CREATE_ORG = "createorg";

    private final static String DATEENTRY_WORKDATE_ASC = "dateentry.workdate asc";

    private final static String MEASUREUNIT_ID = "measureunitid";

    private final static String MATERIAL_ID = "materialid";
    private static final String BD_MULTIMEASUREUNIT = "bd_multimeasureunit";

    private static final String CONVERT_TYPE = "converttype";
    private static final String DESMUID = "desmuid";
    private static final String SRCMUID = "srcmuid";
    private static final String DENOMINATOR = "denominator";
    private static final String BD_MATERIAL = "bd_material";
    private static final String NUMERATOR = "numerator";
    private static final String INTEGERFIELD = "integerfield";
    /**
     * Key for the convert type inside the in-memory conversion maps built here; CONVERT_TYPE is
     * the property name on the entities, so keep the two distinct when copying between maps and
     * DynamicObjects.
     */
    private static final String CONVERT_TYPE1 = "convertType";
    private static final String BASEUNIT = "baseunit";
    /**
     * Name given to the SqlParameter that binds the convert type; the SQL itself uses positional
     * "?" placeholders, so the order of the parameter array is what matters.
     */
    private final static String FCONVERT_TYPE = ":fconverttype";

    private final static String PRECISION = "precision";
    private static final String PLUGIN = "plugin";
    private static final String BD_CTRLASSISTDATATYPE = "bd_ctrlassistdatatype";

    /**
     * Middle part of the ThreadCache key that getMUConv builds together with tenant code, material
     * and both unit ids.
     */
    private final static String THREAD_CACHE_KEY_UNIT_CONV = "bd_unit_convert_rate";// 计量单位换算率线程缓存键
    /**
     * 日志
     */
    private static Log logger = LogFactory.getLog(BaseDataServiceHelper.class);

    private final static String EXCHANGE_RATE = "exchangeRate";
    private final static String QUOTE_TYPE = "quoteType";

    /**
     * 基础资料默认控制策略
     */
    public final static String defaultctrlstrategy_entityID = "bd_bddefctrlstrtgy";

    /**
     * 基础资料控制策略
     */
    public final static String bdctrlstrtgy_entityID = "bd_bdctrlstrtgy";

    /**
     * 组织
     */
    public final static String org_entityID = "bos_org";

    /**
     * 业务组织
     */
    public final static String orgBiz_entityID = "bos_org_biz";

    // 托管模式
    public final static String managestrategy_createOrg = "2";// 本组织
    public final static String managestrategy_cu = "1";// 集团

    // 控制策略类型
    public final static String ctrltype_assign = "D";// 分配
    public final static String ctrltype_share = "S";// 共享

    // 控制策略

    public final static String ctrlstrategy_cu_assign = "1";// 按集团分配

    public final static String ctrlstrategy_cu_free_assign = "2";// 按集团分配自由使用

    public final static String ctrlstrategy_ou_assign = "3";// 按组织分配

    public final static String ctrlstrategy_ou_free_assign = "4";// 按组织分配自由使用

    public final static String ctrlstrategy_global_share = "5";// 全局共享

    public final static String ctrlstrategy_cu_share = "6";// 按集团共享

    public final static String ctrlstrategy_private = "7";// 私有

    // useReg
    public final static String baseDataUseRegSuffix = "UseReg";

    // exception
    public final static String baseDataExcSuffix = "Exc";

    // useRange
    public final static String baseDataUseRangeSuffix = "_U";

    /**
     * 汇率ID
     */
    public final static String entityID_exchangeRate = "bd_exrate_tree";

    /**
     * 工作日历
     */
    public final static String entityID_workCalendar = "bd_workcalendar";

    /**
     * 系统管理--业务对象功能分配查询增强
     */
    public final static String entityID_entityoporgview = "bd_entityoporgview";

    /**
     * 对象模型
     */
    public final static String entityID_entitymeta = "bos_entitymeta";

    /**
     * 基础资料控制方案
     */
    public final static String entityID_basedataview = "bd_basedataview";

    /**
     * 用户
     */
    public final static String bos_user_entityID = "bos_user";

    /**
     * 计量单位
     */
    private static final String ENTITY_BD_MEASURE_UNIT = "bd_measureunits";

    /**
     * 汇率换算方式：直接
     */
    public static final String ExRate_CONVERT_MODE_DIRECT = "1";

    /**
     * 汇率换算方式：间接
     */
    public static final String ExRate_CONVERT_MODE_INDIRECT = "2";

    /**
     * 核算体系
     */
    public final static String BD_ACCOUNTINGSYS = "bd_accountingsys";

    /**
     * 核算体系基础资料
     */
    public final static String BD_ACCOUNTINGSYS_BASE = "bd_accountingsys_base";

    /**
     * 核算体系视图方案
     */
    public final static String BD_ACCOUNTINGSYSVIEWSCH = "bd_accountingsysviewsch";

    /**
     * 数据状态状态字段标识
     */
    public static final String DATA_STATUS = "status";

    /**
     * A.创建
     */
    public static final String DATA_STATUS_A = "A";

    /**
     * B.已审核
     */
    public static final String DATA_STATUS_B = "B";

    /**
     * C.重新审核
     */
    public static final String DATA_STATUS_C = "C";

    /**
     * 静态组织架构
     */
    public static final String ENTITYID_ORG_STRUCTURE = "bos_org_structure";

    /**
     * Fields of bd_measureunits that the BigDecimal getDesmuCount reads to choose the scale and
     * rounding mode of the target quantity.
     */
    private final static String MEASURE_UNIT_SELECT_FIELDS = "precision,precisionaccount";

    /**
     * 舍入模式-向上舍入
     */
    private static final String PRECISION_MODE_UP = "3";

    /**
     * 舍入模式-向下舍入
     */
    private static final String PRECISION_MODE_DOWN = "2";

    /**
     * 工作
     */
    private static final String DATETYPE_WORKDAY = "1";

    /**
     * 半日
     */
    private static final String DATETYPE_HALFRESTDAY = "2";

    /**
     * 节假日
     */
    private static final String DATETYPE_HOLIDAY = "3";

    /**
     * 休息
     */
    private static final String DATETYPE_RESTDAY = "4";

    /**
     * 基础资料默认控制方案实体
     */
    private static final String ENTITY_BDDEFCTRLSTRTGY = "bd_bddefctrlstrtgy";

    /**
     * 
     * 获取服务接口实例
     * 
     * @return IBaseDataService
     */
    private static IBaseDataService getService() {
        // Looks the service up from ServiceFactory on every call; nothing is held in a field, so
        // each delegating method below gets its own reference.
        return ServiceFactory.getService(IBaseDataService.class);
    }

    /**
     * 获取两个币别之间的汇率
     * 
     * @param exchangeTableID 汇率表ID
     * @param sourceCurrencyID 源币别ID
     * @param targetCurrencyID 目标币别ID
     * @param date 换算日期
     * @return BigDecimal 汇率
     */
    public static BigDecimal getExchangeRate(Long exchangeTableID, Long sourceCurrencyID, Long targetCurrencyID, Date date) {
        // Starts as null, so the caller gets null when neither the direct nor the indirect lookup
        // finds a row.
        BigDecimal exchangeRate = null;

        // 先取出直接汇率
        exchangeRate = getExchangeRate(exchangeTableID, sourceCurrencyID, targetCurrencyID, ExRate_CONVERT_MODE_DIRECT, date);
        // 如果取不到汇率，则再取间接汇率
        if (exchangeRate == null || exchangeRate.compareTo(BigDecimal.ZERO) == 0) {
            // Zero is treated like a miss. The second query swaps the currencies and reads
            // indirectexrate, so a table that stores only the target-to-source pair still answers.
            // For example, with no enabled row for source A to target B, a row for A stored as
            // target and B as source supplies its indirect rate.
            exchangeRate = getExchangeRate(exchangeTableID, targetCurrencyID, sourceCurrencyID, ExRate_CONVERT_MODE_INDIRECT, date);
        }

        return exchangeRate;
    }

    /**
     * 指定汇率类型，获取两个币别之间的汇率
     * 
     * @param exchangeTableID 汇率表ID
     * @param sourceCurrencyID 源币别ID
     * @param targetCurrencyID 目标币别ID
     * @param convertMode 汇率换算方式，1:直接 2:间接
     * @param date 换算日期
     * @return BigDecimal 汇率
     */
    public static BigDecimal getExchangeRate(Long exchangeTableID, Long sourceCurrencyID, Long targetCurrencyID, String convertMode, Date date) {
        // Returns null when no row matches or when convertMode is neither "1" nor "2"; convertMode
        // must not be null, because a switch on a null String throws NullPointerException.
        BigDecimal exchangeRate = null;

        ORM orm = ORM.create();
        List<QFilter> filterList = new ArrayList<>();

        // 汇率表
        QFilter exchangeTableFilter = new QFilter("exctable", "=", exchangeTableID);
        filterList.add(exchangeTableFilter);

        // 源币别
        QFilter sourceCurrencyFilter = new QFilter("orgcur", "=", sourceCurrencyID);
        filterList.add(sourceCurrencyFilter);

        // 目标币别
        QFilter targetCurrencyFilter = new QFilter("cur", "=", targetCurrencyID);
        filterList.add(targetCurrencyFilter);

        // 启用
        QFilter targetEnableFilter = new QFilter("enable", "=", "1");
        // Only rows whose enable flag is "1" take part.
        filterList.add(targetEnableFilter);

        // 生效时间
        if (date != null) {
            // A rate becomes usable from its effectdate onwards; with a null date this filter is
            // left out and the newest enabled rate of any date is used.
            QFilter dateFilter = new QFilter("effectdate", "<=", date);
            filterList.add(dateFilter);
        }

        String selectFields = "id,excval,indirectexrate";
        // Descending effectdate with top 1 makes the single returned row the most recent rate that
        // is already in effect on the given date.
        String orderBys = "effectdate desc";
        int top = 1;
        // Copies the filter list into the array form that ORM.query takes.
        QFilter[] filters = new QFilter[filterList.size()];
        for (int i = 0; i < filterList.size(); i++) {
            filters[i] = filterList.get(i);
        }
        List<DynamicObject> list = orm.query(entityID_exchangeRate, selectFields, filters, orderBys, top);
        if (list != null && list.size() > 0) {

            DynamicObject exchangeRateInfo = list.get(0);
            // The mode only chooses which column of the same row is read; both columns come from
            // the one query.
            switch (convertMode) {

            case ExRate_CONVERT_MODE_DIRECT:
                exchangeRate = exchangeRateInfo.getBigDecimal("excval");
                break;
            case ExRate_CONVERT_MODE_INDIRECT:
                exchangeRate = exchangeRateInfo.getBigDecimal("indirectexrate");
                break;
            default:
                break;
            }

        }

        return exchangeRate;
    }

    /**
     * 根据报价方式获取两个币别之间的汇率
     * 
     * @param originalCurrency 原币
     * @param targetCurrency 目的币
     * @param exchangeRateType 汇率类型
     * @param conversionDate 换算日期
     * @param quoteType 报价方式
     * @return 汇率
     */
    public static BigDecimal getExchangeRateByQuoteType(Long originalCurrency, Long targetCurrency, Long exchangeRateType, Date conversionDate, boolean quoteType) {
        // Passes straight to ExchangeRateService; quoteType decides how that service reads the
        // rate.
        return ExchangeRateService.getExchangeRateByQuoteType(originalCurrency, targetCurrency, exchangeRateType, conversionDate, quoteType);
    }

    /**
     * 获取汇率报价方式及对应的汇率
     * 
     * @param originalCurrency 原币
     * @param targetCurrency 目的币
     * @param exchangeRateType 汇率类型
     * @param conversionDate 换算日期
     * @return key:quoteType-报价方式; key:exchangeRate-汇率
     */
    public static Map<String, Object> getExchangeRateMap(Long originalCurrency, Long targetCurrency, Long exchangeRateType, Date conversionDate) {
        // Result map keys are "quoteType" (Boolean) and "exchangeRate" (BigDecimal, may be null).
        Map<String, Object> map = new HashMap<>(4);
        // The quote type is resolved first because the rate lookup below needs it as an argument.
        boolean quoteType = ExchangeRateService.getRateConversionConfig(originalCurrency, targetCurrency, conversionDate);
        map.put(QUOTE_TYPE, quoteType);
        BigDecimal rate = ExchangeRateService.getExchangeRateByQuoteType(originalCurrency, targetCurrency, exchangeRateType, conversionDate, quoteType);
        map.put(EXCHANGE_RATE, rate);
        return map;
    }

    /**
     * 根据原币和目的币获取单据上汇率的报价方式
     * 
     * @param originalCurrency 原币
     * @param targetCurrency 目的币
     * @param conversionDate 换算日期
     * @return 报价方式
     */
    public static boolean getRateConversionConfig(Long originalCurrency, Long targetCurrency, Date conversionDate) {
        return ExchangeRateService.getRateConversionConfig(originalCurrency, targetCurrency, conversionDate);
    }

    /**
     * 查看是否开启间接汇率
     * 
     * @return 如果开启间接汇率,返回true,如果关闭间接汇率,返回false
     */
    public static boolean isEnableIndirectRateConversion() {
        return ExchangeRateService.isEnableIndirectRateConversion();
    }

    /**
     * 删除树形结构节点及其子节点，支持多根节点一次性删除，若有节点应用在单据或其他地方则提示不能删除，无法删除的节点和它的子节点都不会被删除
     * 
     * @param ids 树形结构节点id
     * @param prop 树状属性属性名
     * @return 返回删除结果成功或失败的操作结果
     */
    public IOperationResult deleteFormGroup(Object[] ids, GroupProp prop) {
        // A new BasedataGroupManager is made for each call; the helper keeps no group state
        // between calls.
        BasedataGroupManager manager = new BasedataGroupManager();
        return manager.deleteFormGroup(ids, prop);
    }

    /**
     * 树形结构更新某个节点的父节点及上级所有父节点
     * 
     * @param currentId
     * @param newParentId
     * @param prop
     * @return 更新成功（true）或失败（false）
     */
    public boolean treeNodeUpdate(Object currentId, Object newParentId, GroupProp prop) {
        BasedataGroupManager manager = new BasedataGroupManager();
        return manager.treeNodeUpdate(currentId, newParentId, prop);
    }

    /**
     * 根据组织ID来获取工作日历
     * 
     * @param orgId 组织ID
     * @return DynamicObject
     */
    public DynamicObject getWorkCalendar(Long orgId) {
        // Instance method that may call itself for superior organisations; returns null when
        // neither the organisation nor any superior it reaches has a calendar.
        DynamicObject workCalendar = null;

        ORM orm = ORM.create();
        // Matches calendars by creating organisation, not by the org field.
        QFilter orgIdFilter = new QFilter(CREATE_ORG, "=", orgId);
        String selectFields = "id,number,org,createorg,issunrest,ismonrest,istuerest,iswedrest,isthurest,isfrirest,issatrest,hourofbegintimeam,minofbegintimeam,hourofendtimeam,minofendtimeam,hourofbegintimepm,minofbegintimepm,hourofendtimepm,minofendtimepm,enable,status,modifytime,isindividuation,ishalfsunrest,ishalfmonrest,ishalftuerest,ishalfwedrest,ishalfthurest,ishalffrirest,ishalfsatrest,expiringyearfrom,expiringmonthfrom,expiringyearto,expiringmonthto,masterid,dateentry.id,dateentry.workdate,dateentry.datetype";
        // Sorting by entry work date with top 1 returns one calendar, the first row of that
        // ordering.
        String orderBys = DATEENTRY_WORKDATE_ASC;
        int top = 1;
        QFilter[] filters = new QFilter[] { orgIdFilter };
        List<DynamicObject> list = orm.query(entityID_workCalendar, selectFields, filters, orderBys, top);
        if (list != null && list.size() > 0) {

            workCalendar = list.get(0);

        } else {
            // Fallback to the superior organisation in view "01". It is taken only when exactly
            // one superior comes back; zero or several superiors end the search with null. The
            // recursion climbs one level per call until some ancestor owns a calendar.
            List<Long> superiorOrgs = OrgUnitServiceHelper.getSuperiorOrgs("01", orgId);
            if (null != superiorOrgs && superiorOrgs.size() == 1) {

                return getWorkCalendar(superiorOrgs.get(0));
            }
        }

        return workCalendar;
    }

    /**
     * 根据组织ID来批量获取工作日历
     * 
     * @param orgIds 组织ID集合
     * @return 组织ID与工作日历的映射
     */
    public Map<Long, DynamicObject> getWorkCalendarBatch(List<Long> orgIds) {
        // Both maps are sized from orgIds, which must not be null.
        Map<Long, DynamicObject> workCalendarMap = new HashMap<>(orgIds.size());
        Map<Long, DynamicObject> resultMap = new HashMap<>(orgIds.size());

        ORM orm = ORM.create();
        String selectFields = "id,number,org,createorg,issunrest,ismonrest,istuerest,iswedrest,isthurest,isfrirest,issatrest,hourofbegintimeam,minofbegintimeam,hourofendtimeam,minofendtimeam,hourofbegintimepm,minofbegintimepm,hourofendtimepm,minofendtimepm,enable,status,modifytime,isindividuation,ishalfsunrest,ishalfmonrest,ishalftuerest,ishalfwedrest,ishalfthurest,ishalffrirest,ishalfsatrest,expiringyearfrom,expiringmonthfrom,expiringyearto,expiringmonthto,masterid,dateentry.id,dateentry.workdate,dateentry.datetype";
        String orderBys = DATEENTRY_WORKDATE_ASC;
        // Empty filter array: every work calendar is loaded once, so each requested organisation
        // is resolved from memory first instead of by one query per organisation.
        QFilter[] filters = new QFilter[] { };
        List<DynamicObject> list = orm.query(entityID_workCalendar, selectFields, filters, orderBys);
        for (DynamicObject obj : list) {
        	// Indexed by creating organisation; when several calendars share one, the later row in
        	// the result replaces the earlier one in the map.
        	workCalendarMap.put(Long.valueOf(obj.get(CREATE_ORG).toString()), obj);
		}
        
        // Every requested id gets a key in the result, with a null value when no calendar is found
        // for it or its ancestors.
        for (Long orgId : orgIds) {
        	resultMap.put(orgId, getWorkCalendarSup(orgId, workCalendarMap));
		}
        return resultMap;
    }
    
    /**
     * Resolves one organisation against the preloaded map. A miss climbs to the single superior in
     * view "01" through getWorkCalendar, which queries the database instead of the map and keeps
     * climbing on its own.
     */
    private DynamicObject getWorkCalendarSup(Long orgId, Map<Long, DynamicObject> workCalendarMap) {
        DynamicObject workCalendar = workCalendarMap.get(orgId);
        if (null != workCalendar) {
            return workCalendar;
        }
        List<Long> superiorOrgs = OrgUnitServiceHelper.getSuperiorOrgs("01", orgId);
        // As in getWorkCalendar, a superior is used only when exactly one is returned.
        if (null != superiorOrgs && superiorOrgs.size() == 1) {

            return getWorkCalendar(superiorOrgs.get(0));
        }

        return null;
    }
    /**
     * 根据组织ID来获取工作日历
     * 
     * @param orgId 组织ID
     * @param startDate  开始日期
     * @param endDate  结束日期
     * @return DynamicObject
     */
    public DynamicObject getWorkCalendar(Long orgId, Date startDate, Date endDate) {
        // Unlike the single-argument getWorkCalendar there is no fallback to superiors here; null
        // means this organisation has no calendar with an entry in the range. startDate and
        // endDate must not be null because they are cloned.
        DynamicObject workCalendar = null;
        // Cloned before the time fields are changed, so the caller's Date objects are left as they
        // were.
        startDate = (Date) startDate.clone();
        // Clears hour, minute and second so the comparison with stored work dates works on the
        // calendar day.
        startDate.setHours(0);
        startDate.setMinutes(0);
        startDate.setSeconds(0);
        
        endDate = (Date) endDate.clone();
        endDate.setHours(0);
        endDate.setMinutes(0);
        endDate.setSeconds(0);
        
        ORM orm = ORM.create();
        // Filters on createorg.id, whereas the single-argument variant compares createorg itself.
        QFilter orgIdFilter = new QFilter(CREATE_ORG + ".id", "=", orgId);
        // Both bounds are inclusive, so a range where start equals end checks that one day.
        QFilter startDateFilter = new QFilter("dateentry.workdate", ">=", startDate);
        QFilter endDateFilter = new QFilter("dateentry.workdate", "<=", endDate);
        String selectFields = "id,number,org,createorg,issunrest,ismonrest,istuerest,iswedrest,isthurest,isfrirest,issatrest,hourofbegintimeam,minofbegintimeam,hourofendtimeam,minofendtimeam,hourofbegintimepm,minofbegintimepm,hourofendtimepm,minofendtimepm,enable,status,modifytime,isindividuation,ishalfsunrest,ishalfmonrest,ishalftuerest,ishalfwedrest,ishalfthurest,ishalffrirest,ishalfsatrest,expiringyearfrom,expiringmonthfrom,expiringyearto,expiringmonthto,masterid,dateentry.id,dateentry.workdate,dateentry.datetype";
        String orderBys = DATEENTRY_WORKDATE_ASC;
        int top = 1;
        QFilter[] filters = new QFilter[] { orgIdFilter, startDateFilter, endDateFilter };
        List<DynamicObject> list = orm.query(entityID_workCalendar, selectFields, filters, orderBys, top);
        if (list != null && list.size() > 0) {

            workCalendar = list.get(0);

        }

        return workCalendar;
    }

    /**
     * 获取创建组织控制属性名称，该接口可返回创建组织基础资料的管控属性名称，以便使用者进行管控类型的查询
     * 
     * @param entityType 实体Id
     * @param operationKey 操作key
     * @return 属性名称
     */
    public static String getVerifyOrgPropertyName(String entityType, String operationKey) {
        // Hands the entity and operation key to the base-data service, which returns the property
        // name used for creating-organisation control.
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        return baseDataService.getVerifyOrgPropertyName(entityType, operationKey);
    }

    /**
     * 获取当前组织使用的基础资料创建组织过滤条件
     * 
     * @param entityID 实体ID
     * @param orgID 组织ID
     * @return 基础资料创建组织过滤条件
     */
    public QFilter getBaseDataCreaterOrgFilter(final String entityID, final Long orgID) {
        // Same as getBaseDataProFilter with the property fixed to "createorg".
        return getBaseDataProFilter(entityID, orgID, CREATE_ORG);
    }

    /**
     * 获取当前组织可以使用的基础资料ID集合过滤条件
     * 
     * @param entityID 实体ID
     * @param orgID 组织ID
     * @return 基础资料ID集合过滤条件
     */
    public static QFilter getBaseDataIdInFilter(final String entityID, final Long orgID) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();

        // The service builds a filter that limits queries of the entity to the ids the given
        // organisation may use.
        return baseDataService.getBaseDataIdInFilter(entityID, orgID);
    }

    /**
     * 获取当前组织可使用的基础资料
     * 
     * @param entityID 实体ID
     * @param orgID 组织ID
     * @return 过滤条件
     */
    public static QFilter getBaseDataFilter(String entityID, Long orgID) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        return baseDataService.getBaseDataFilter(entityID, orgID);
    }

    /**
     * 刷新基础资料可用范围数据。适用于第一次启用基础资料或者第一次接入基础资料控制
     * 
     * @param entityID
     * @param orgIDList
     */
    public static void refreshBaseDataUseRange(String entityID, List<Long> orgIDList) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Sends the entity and organisation list to the service to rebuild use-range data.
        baseDataService.refreshBaseDataUseRange(entityID, orgIDList);
    }

    /**
     * 
     * 获取使用基础资料的指定属性过滤条件
     * 
     * @param entityID 实体ID
     * @param orgID 组织ID
     * @param property 属性名
     * @return 过滤条件
     */
    public static QFilter getBaseDataProFilter(String entityID, Long orgID, String property) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        return baseDataService.getBaseDataProFilter(entityID, orgID, property);
    }

    /**
     * 
     * 获取所有使用到基础资料的组织
     * 
     * @param entityType 实体ID
     * 
     * @return 查询结果
     */
    public static DynamicObjectCollection getAllUseOrg(final String entityType) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        return baseDataService.getAllUseOrg(entityType);
    }

    protected String getDataBaseFieldName() {
        // Column holding the basic data id in the use table; subclasses may override it.
        return "FDataID";
    }

    protected String getUsingOrgFieldName() {
        // Column holding the using organisation in the use table; subclasses may override it.
        return "fuseorgid";
    }

    protected static String getDataBaseUsingTableName(final String entityId) {
        // Returns the same table name whatever entityId is passed.
        return "T_BD_MaterialPurchasUse";
    }

    /**
     * 
     * 批量分配功能，每一条基础资料均可单独设置一组使用组织
     * 
     * @param entityID 实体编码
     * @param dataIDs 基础资料ID集合
     * @param orgIDs 需要分配的组织ID集合
     * 
     * @return 基础资料ID与对应组织ID集合
     * 
     */
    @Deprecated
    public static Map<Long, List<Long>> batchAssign(String entityID, List<Long> dataIDs, List<Long> orgIDs) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // The service answers with data id mapped to (organisation id mapped to status text).
        Map<Long, Map<Long, String>> map = baseDataService.batchAssign(entityID, dataIDs, orgIDs);
        Map<Long, List<Long>> newMap = new HashMap<>(map.size());
        // Keeps only the organisation ids of each entry and drops the status texts; the list order
        // follows the inner map's key iteration.
        for (Map.Entry<Long, Map<Long, String>> entry : map.entrySet()) {
            Set<Long> set = entry.getValue().keySet();
            List<Long> orgIds = new ArrayList<>(set);
            newMap.put(entry.getKey(), orgIds);
        }
        return newMap;
    }

    /**
     * 
     * 批量分配功能，每一条基础资料均可单独设置一组使用组织
     * 
     * @param entityID 实体编码
     * @param assignOrgID 批量分配操作组织
     * @param dataIDs 基础资料ID集合
     * @param orgIDs 需要分配的组织ID集合
     * 
     * @return 基础资料ID与对应组织ID集合
     * 
     */
    @Deprecated
    public static Map<Long, List<Long>> batchAssign(String entityID, Long assignOrgID, List<Long> dataIDs, List<Long> orgIDs) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Same flattening as the overload above, with the assigning organisation passed to the
        // service.
        Map<Long, Map<Long, String>> map = baseDataService.batchAssign(entityID, assignOrgID, dataIDs, orgIDs);
        Map<Long, List<Long>> newMap = new HashMap<>(map.size());
        for (Map.Entry<Long, Map<Long, String>> entry : map.entrySet()) {
            Set<Long> set = entry.getValue().keySet();
            List<Long> orgIds = new ArrayList<>(set);
            newMap.put(entry.getKey(), orgIds);
        }
        return newMap;
    }

    /**
     * 
     * 批量分配功能，每一条基础资料均可单独设置一组使用组织
     * 
     * @param entityID 实体编码
     * @param dataIDs 基础资料ID集合
     * @param orgIDs 需要分配的组织ID集合
     * 
     * @return 基础资料ID-组织ID-状态描述
     * 
     */
    public static Map<Long, Map<Long, String>> batchAssignWithDetail(String entityID, List<Long> dataIDs, List<Long> orgIDs) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Returns the service's full map, statuses included, unchanged.
        return baseDataService.batchAssign(entityID, dataIDs, orgIDs);
    }

    /**
     * 
     * 批量分配功能，每一条基础资料均可单独设置一组使用组织
     * 
     * @param entityID 实体编码
     * @param assignOrgID 批量分配操作组织（在有权限分配的组织对象树或列表中选择的组织，而非当前组织）
     * @param dataIDs 基础资料ID集合
     * @param orgIDs 需要分配的组织ID集合
     * 
     * @return 基础资料ID-组织ID-状态描述
     * 
     */
    public static Map<Long, Map<Long, String>> batchAssignWithDetail(String entityID, Long assignOrgID, List<Long> dataIDs, List<Long> orgIDs) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        return baseDataService.batchAssign(entityID, assignOrgID, dataIDs, orgIDs);
    }

    /**
     * 
     * 批量反分配，当前为空实现
     * 
     * @param entityID 实体编码
     * @param dataIDs 基础资料ID
     * @param orgIDs 组织ID
     * 
     */
    public void batchUnAssign(String entityID, Long[] dataIDs, Long[] orgIDs) {
    }

    /**
     * 
     * 禁用时的后台处理
     * 
     * @param entityID 实体ID
     * @param objs 基础资料对象数组
     * 
     */
    public static void handleDisable(String entityID, DynamicObject[] objs) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Disable processing is done entirely by the service.
        baseDataService.handleDisable(entityID, objs);
    }

    /**
     * 
     * 启用时的后台处理
     * 
     * @param entityID 实体ID
     * @param objs 基础资料对象数组
     * @return 处理结果
     * 
     */
    public static boolean handleEnable(String entityID, DynamicObject[] objs) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // The service's boolean result is returned unchanged.
        return baseDataService.handleEnable(entityID, objs);
    }

    /**
     * 
     * 获取当前组织可授权的组织范围
     * 
     * @param dataInfo 基础资料对象
     * @param orgID 组织ID
     * @param createorgId 创建组织ID
     * @return 组织ID集合
     * 
     */
    public static List<Long> getAssignUseOrgSet(DynamicObject dataInfo, Long orgID, Long createorgId) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // The service works out which organisations this data may be assigned to from the given
        // organisation and creating organisation.
        return baseDataService.getAssignUseOrgSet(dataInfo, orgID, createorgId);
    }

    /**
     * 
     * 分配时的后台数据处理
     * 
     * @param dataInfo 基础资料对象
     * @param orgID 组织ID
     * @param createorgId 创建组织ID
     * 
     */
    public static void baseDataAssignHandler(DynamicObject dataInfo, Long orgID, Long createorgId) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Assignment bookkeeping for one record is done by the service.
        baseDataService.baseDataAssignHandler(dataInfo, orgID, createorgId);
    }

    /**
     * 
     * 新增时的后台数据处理
     * 
     * @param dataInfo 基础资料对象
     * @param createOrgID 创建组织ID
     * 
     */
    public static void baseDataAddnewHandler(DynamicObject dataInfo, Long createOrgID) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Add-new processing for one record and its creating organisation.
        baseDataService.baseDataAddnewHandler(dataInfo, createOrgID);
    }

    /**
     * 基础资料新增逻辑处理
     * 
     * @param objs 基础资料对象数组
     */
    public static void baseDataAddnewHandler(DynamicObject[] objs) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Array form of the add-new processing; the service handles all records in one call.
        baseDataService.baseDataAddnewHandler(objs);
    }

    /**
     * 
     * 创建组织变化时的后台数据处理
     * 
     * @param dataInfo 基础资料对象
     * 
     */
    public static void baseDataOrgChangeHandler(DynamicObject dataInfo) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Called when the creating organisation of a record changes.
        baseDataService.baseDataOrgChangeHandler(dataInfo);
    }

    /**
     * 
     * 提交时的后台数据处理
     * 
     * @param dataInfo 基础资料对象
     * @param createOrgID 创建组织ID
     * 
     */
    public static void baseDataSubmitHandler(DynamicObject dataInfo, Long createOrgID) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Submit processing for one record and its creating organisation.
        baseDataService.baseDataSubmitHandler(dataInfo, createOrgID);
    }

    /**
     * 提交设置后状态
     * 
     * @param datas 数据对象数组
     */
    public static void baseDataSubmitHandler(DynamicObject[] datas) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Array form of submit processing.
        baseDataService.baseDataSubmitHandler(datas);
    }

    /**
     * 
     * 审核时的后台数据处理
     * 
     * @param dataInfo 基础资料对象
     * @param createOrgID 创建组织ID
     * 
     */
    public static void baseDataAuditHandler(DynamicObject dataInfo, Long createOrgID) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Audit processing for one record and its creating organisation.
        baseDataService.baseDataAuditHandler(dataInfo, createOrgID);
    }

    /**
     * 
     * 审核时需要后台数据处理
     * 
     * @param datas 基础资料对象数组
     * 
     */
    public static void baseDataAuditHandler(DynamicObject[] datas) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Array form of audit processing.
        baseDataService.baseDataAuditHandler(datas);
    }

    /**
     * 
     * 控制策略变化时的后台数据处理
     * 
     * @param dataInfo 基础资料对象
     * 
     */
    public static void baseDataCtrlChangeHandler(DynamicObject dataInfo) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Called when the control strategy of a record changes.
        baseDataService.baseDataCtrlChangeHandler(dataInfo);
    }

    /**
     * 清理相关基础资料的缓存
     * 
     * @param dataInfo 基础资料对象
     * 
     */
    public static void clearCache(DynamicObject dataInfo) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Cache clearing for one record is done by the service.
        baseDataService.clearCache(dataInfo);
    }

    /**
     * 清理相关基础资料的缓存
     * 
     * @param datas 基础资料对象数组
     * 
     */
    public static void clearCache(DynamicObject[] datas) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Array form of cache clearing.
        baseDataService.clearCache(datas);
    }

    /**
     * 获取默认基础资料策略
     * 
     * @param entityID 实体ID
     * 
     * @return DynamicObject 返回查询的基础资料策略
     */
    public static DynamicObject getDefaultCtrlStrtgy(String entityID) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Returns the service's default control strategy object for the entity.
        return baseDataService.getDefaultCtrlStrtgy(entityID);
    }

    /**
     * 获取基础资料控制方案视图
     * 
     * @param entityID 实体ID
     * 
     * @return DynamicObject 返回查询的控制方案视图
     */
    public static DynamicObject getCtrlview(String entityID) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Returns the service's control view object for the entity.
        return baseDataService.getCtrlview(entityID);
    }

    /**
     * 删除基础资料操作的处理
     * 
     * @param dataInfos 基础资料对象数组
     * 
     */
    public static void baseDataDeleteHandler(DynamicObject[] dataInfos) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Delete processing for several records.
        baseDataService.baseDataDeleteHandler(dataInfos);
    }

    /**
     * 删除基础资料操作的处理
     * 
     * @param dataInfo 基础资料对象
     * @param orgID 组织ID
     * 
     */
    public static void baseDataDeleteHandler(DynamicObject dataInfo, Long orgID) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Delete processing for one record in the context of the given organisation.
        baseDataService.baseDataDeleteHandler(dataInfo, orgID);
    }

    /**
     * 
     * 新增组织时的处理
     * 
     * @param orgId 组织ID
     * 
     */
    public static void orgAddnewHandler(Long orgId) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Processing for a newly added organisation.
        baseDataService.orgAddnewHandler(orgId);
    }

    /**
     * 
     * 组织视图下新增组织时的处理
     * 
     * @param orgViewId 组织视图ID
     * @param orgs 组织ID集合
     * 
     */
    public static void orgAddnewHandler(Long orgViewId, List<Long> orgs) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Processing for organisations added under an organisation view.
        baseDataService.orgAddnewHandler(orgViewId, orgs);
    }

    /**
     * 修改托管信息需要后台数据处理
     * 
     * @param dataInfo 基础资料对象
     * 
     */
    public static void handleManageOrg(DynamicObject dataInfo) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Processing after managing-organisation data of a record changes.
        baseDataService.handleManageOrg(dataInfo);
    }

    /**
     * 计算基础资料对象的控制策略
     * 
     * @param dataObj 基础资料对象
     * @return 控制策略
     * 
     */
    public static DynamicObject getCtrlStrtgy(DynamicObject dataObj) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // The service computes the control strategy from the record's own data.
        return baseDataService.getCtrlStrtgy(dataObj);
    }

    /**
     * 获取组织工作日历版本号
     * 
     * @param orgId 组织ID
     * @return String
     */
    public String getWorkCalendarVersion(Long orgId) {
        // 暂未实现
        return null;
    }

    /**
     * 判断当前日期是否为组织工作日历中的指定日期类型
     * 
     * @param orgId 组织ID
     * @param date 日期
     * @param dateType 日期类型
     * @return 是否是指定工作日期类型
     */
    public static boolean checkWorkCalendarDateType(Long orgId, Date date, String dateType) {
        // Null organisation, null date or empty type answer false without any query.
        if (null == orgId || null == date || StringUtils.isEmpty(dateType)) {
            return false;
        }
        BaseDataServiceHelper baseDataServiceHelper = new BaseDataServiceHelper();
        // Goes through getWorkCalendar, so the organisation's own calendar or, failing that, a
        // superior's is used.
        DynamicObject workCalendar = baseDataServiceHelper.getWorkCalendar(orgId);
        if (workCalendar == null) {
            return false;
        }
        // 查查日期对应的类别
        Map<String, String> dateMap = new HashMap<>();
        // A new formatter is made per call and not shared between threads.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        // 判断是否聚合或者个性化
        DynamicObject supWorkCalendar = workCalendar;
        // For a personalised calendar ("1") the entries of the first non-personalised calendar up
        // the chain are loaded first, so days the personalised calendar does not list take the
        // ancestor's type. isindividuation must be present, since toString is called on it.
        if ("1".equals(workCalendar.get("isindividuation").toString())) {
            supWorkCalendar = getWorkCalendarUnIndividuation(supWorkCalendar);
            if (null == supWorkCalendar) {
                return false;
            }
            DynamicObjectCollection supDteentry = supWorkCalendar.getDynamicObjectCollection("dateentry");
            if (null != supDteentry && supDteentry.size() > 0) {
                for (DynamicObject obj : supDteentry) {
                    dateMap.put(df.format(obj.getDate("workdate")), obj.getString("datetype"));
                }
            }
        }

        // Own entries are put after the ancestor's, so for a day present in both the own type
        // wins; for example, ancestor type "4" and own type "1" for the same day give "1".
        DynamicObjectCollection dateentry = workCalendar.getDynamicObjectCollection("dateentry");
        if (null != dateentry && dateentry.size() > 0) {
            for (DynamicObject obj : dateentry) {
                dateMap.put(df.format(obj.getDate("workdate")), obj.getString("datetype"));
            }
        }

        // A day with no entry in either calendar maps to null and gives false.
        return dateType.equals(dateMap.get(df.format(date)));
    }

    /**
     * Unlike getWorkCalendar this takes the first superior even when several are returned. A
     * personalised calendar whose organisation has no superior is returned as it is, and a
     * superior without any calendar ends the walk with null.
     */
    private static DynamicObject getWorkCalendarUnIndividuation(DynamicObject workCalendar) {
        BaseDataServiceHelper helper = new BaseDataServiceHelper();
        if ("1".equals(workCalendar.get("isindividuation").toString())) {
            // 个性化日历则取上级组织的日历; a superior's calendar that is personalised too hands on to
            // its own superior's, so the first calendar up the chain that is not personalised answers.
            Long orgId = (Long) workCalendar.get("createorg");
            // createorg is read as a Long id here.
            List<Long> supOrgIds = OrgUnitServiceHelper.getSuperiorOrgs("01", orgId);
            if (supOrgIds.size() > 0) {
                Long supOrgId = supOrgIds.get(0);
                workCalendar = helper.getWorkCalendar(supOrgId);
                if (null != workCalendar) {
                    workCalendar = getWorkCalendarUnIndividuation(workCalendar);
                }

            }
        }
        return workCalendar;
    }

    /**
     * 判断当前日期是否为组织工作日历中的工作日
     * 
     * @param orgId 组织ID
     * @param date 日期
     * @return 是否是工作日
     */
    public static boolean isWorkDay(Long orgId, Date date) {
        // Checks for date type "1".
        return checkWorkCalendarDateType(orgId, date, DATETYPE_WORKDAY);
    }

    /**
     * 判断当前日期是否为组织工作日历中的休息日
     * 
     * @param orgId 组织ID
     * @param date 日期
     * @return 是否是休息日
     */
    public static boolean isRestDay(Long orgId, Date date) {
        // Checks for date type "4".
        return checkWorkCalendarDateType(orgId, date, DATETYPE_RESTDAY);
    }

    /**
     * 判断当前日期是否为组织工作日历中的节假日
     * 
     * @param orgId 组织ID
     * @param date 日期
     * @return 是否是节假日
     */
    public static boolean isWeekendDay(Long orgId, Date date) {
        // Checks for date type "3", the holiday type, whatever the method name suggests.
        return checkWorkCalendarDateType(orgId, date, DATETYPE_HOLIDAY);
    }

    /**
     * 判断当前日期是否为组织工作日历中的半工作日
     * 
     * @param orgId 组织ID
     * @param date 日期
     * @return 是否是半工作日
     */
    public static boolean isHalfWorkDay(Long orgId, Date date) {
        // Checks for date type "2", the half rest day type.
        return checkWorkCalendarDateType(orgId, date, DATETYPE_HALFRESTDAY);
    }

    /**
     * 获取两个日期间的节假日天数
     * 
     * @param orgId 组织ID
     * @param arg0 开始日期
     * @param arg1 结束日期
     * @return int
     */
    public int getCalHolidays(Long orgId, Date arg0, Date arg1) {
        // 暂未实现
        return 0;
    }

    /**
     * 获取两个日期间的休息天数
     * 
     * @param orgId 组织ID
     * @param arg0 开始日期
     * @param arg1 结束日期
     * @return int
     */
    public int getCalRestDays(Long orgId, Date arg0, Date arg1) {
        // 暂未实现
        return 0;
    }

    /**
     * 获取两个日期间的工作天数
     * 
     * @param orgId 组织ID
     * @param arg0 开始日期
     * @param arg1 结束日期
     * @return int
     */
    public int getCalWorkDays(Long orgId, Date arg0, Date arg1) {
        // 暂未实现
        return 0;
    }

    /**
     * 判断当前日期是否是一天中间的休息时间
     * 
     * @param orgId 组织ID
     * @param arg0 日期
     * @return Boolean
     */
    public Boolean isHalfHolidays(Long orgId, Date arg0) {
        // 暂未实现
        return null;
    }

    /**
     * 个性化数据处理
     * 
     * @param dataInfo 基础资料对象
     * @return 处理结果
     * 
     */
    public static boolean handleModify(DynamicObject dataInfo) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Personalised data processing is done by the service and its boolean is returned.
        return baseDataService.handleModify(dataInfo);
    }

    /**
     * 
     * 公用一次性保存
     * 
     * @param dataInfo 基础资料对象 dataPk 基础资料id createOrgID 创建组织 orgList 可用组织范围
     * 
     */
    public static void saveBaseDataExc(DynamicObject dataInfo, Long dataPk, Long createOrgID, List<Long> orgList) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Saves the record's exception data with the given id, creating organisation and usable
        // organisations through the service.
        baseDataService.saveBaseDataExc(dataInfo, dataPk, createOrgID, orgList);
    }

    /**
     * 
     * 获取可分配的目标组织范围
     * 
     * @param srcOrgID 源组织ID
     * @param ctrlType 控制类型
     * @param orgViewID 组织视图ID
     * @return 组织ID集合
     * 
     */
    public static List<Long> getAssignDesOrgs(Long srcOrgID, String ctrlType, Long orgViewID) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // The service lists target organisations reachable from the source under the control type
        // and view.
        return baseDataService.getAssignDesOrgs(srcOrgID, ctrlType, orgViewID);
    }

    /**
     * 
     * 获取建组织范围
     * 
     * @param entity 实体
     * @param appid appid
     * @return 创建组织范围集合
     */
    public static List<Long> getCreateOrgList(String entity, String appid) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Creating-organisation range for the entity within the given application.
        return baseDataService.getCreateOrgList(entity, appid);
    }
    
    /**
     * 
     * 获取建组织范围
     * 
     * @param entity 实体
     * @return 创建组织范围集合
     */
    public static List<Long> getCreateOrgList(String entity) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Creating-organisation range for the entity without an application.
        return baseDataService.getCreateOrgList(entity);
    }


    /**
     * 
     * 获取bd_ctrlview表作用组织
     * 
     * @param entity 实体
     * @return 作用组织范围集合
     */
    public static List<Long> getBdCtrlOrgs(String entity) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Organisations that the control view of the entity applies to.
        return baseDataService.getBdCtrlOrgs(entity);
    }
    /**
     * 
     * 根据创建组织获取控制策略
     * 
     * @param entity 实体
     * @param createOrg 创建组织ID
     * 
     * @return 控制策略
     */
    public static String getBdCtrlStrgy(final String entity, final String createOrg) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Control strategy code for one creating organisation, as the service returns it.
        return baseDataService.getBdCtrlStrgy(entity, createOrg);
    }

    /**
     * Batch form of getBdCtrlStrgy for several creating organisations; the result map comes
     * straight from the service.
     */
    public static Map<String, String> getBdCtrlStrgyBatch(final String entity, final List<Long> createOrgs) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        return baseDataService.getBdCtrlStrgyBatch(entity, createOrgs);
    }

    /**
     * 
     * 获取基础资料使用组织字段
     * 
     * @param entity 实体
     * 
     * 
     * @return 使用组织字段
     */
    public static String getUseOrgFunc(String entity) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Name of the entity's use-organisation field, from the service.
        return baseDataService.getUseOrgFunc(entity);
    }

    /**
     * 
     * 返回基础资料控制方案
     * 
     * @param entity 实体
     * @return 控制方案schmea
     */
    public static String getCtrlStgyViewSchema(final String entity) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Control view schema of the entity, from the service.
        return baseDataService.getCtrlStgyViewSchema(entity);
    }

    /**
     * 
     * 获取基础资料重复性校验
     * 
     * @param entityType 实体type
     * @param chectProperties 检查属性的实体
     * @param orgID 组织ID
     * @param dataID 基础资料ID
     * @return 是否重复
     */
    public static Boolean chectDuplicate(final String entityType, final Map<String, String> chectProperties, Long orgID, final Long dataID) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Duplicate check against the given property values, excluding dataID.
        return baseDataService.chectDuplicate(entityType, chectProperties, orgID, dataID);

    }

    /**
     * 
     * 获取基础资料重复性校验
     * 
     * @param entityType 实体type
     * @param orgID 组织ID
     * @param numberList 检查的编码集合
     * @return 是否重复
     */
    public static Boolean chectDuplicate(final String entityType, Long orgID, final List numberList) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Duplicate check of a list of numbers for the organisation.
        return baseDataService.chectDuplicate(entityType, orgID, numberList);
    }

    /**
     * 获取物料多计量单位
     * 
     * @param materialId 物料id
     * @param muId 计量单位id
     * @return 物料多计量单位
     */
    public static DynamicObject getMaterialMU(Long materialId, Long muId) {
        DynamicObject mu = null;
        // Both filters must match: one row of bd_multimeasureunit for this material and unit, with
        // all fields selected.
        QFilter[] filters = new QFilter[] {new QFilter(MATERIAL_ID, "=", materialId), new QFilter(MEASUREUNIT_ID, "=", muId)};
        mu = QueryServiceHelper.queryOne(BD_MULTIMEASUREUNIT, "*", filters);
        return mu;
    }

    /**
     * 获取物料多计量单位的换算类型
     * 
     * @param materialId 物料id
     * @param muId 计量单位id
     * @return 换算类型
     */
    public static String getMaterialMUConvertType(Long materialId, Long muId) {
        String convertType = null;
        DynamicObject mu = getMaterialMU(materialId, muId);
        if (mu != null) {
            // Null when the material has no multi-unit row for this unit.
            convertType = mu.getString(CONVERT_TYPE);
        }
        return convertType;
    }

    /**
     * 获取辅单位情况集合
     * 
     * @param materialId 物料id
     * @param convertType 换算类型
     * @param srcmuId 源计量单位id
     * @return 目标计量单位集合
     */
    public static List<Long> getAssistMUListResult(Long materialId, Long srcmuId, String convertType) {
        // Only null, empty, "1" and "2" are accepted; any other convert type logs an error and
        // returns an empty list, which then does not even contain srcmuId.
        if (!"".equals(convertType) && null != convertType && !"1".equals(convertType) && !"2".equals(convertType)) {
            logger.error("换算类型参数异常!");
            return new ArrayList<>(1);
        }
        // General conversion rows (srcmuid, desmuid, numerator, denominator) of the requested
        // convert type, then the material's own rows (baseunit, measureunitid, numerator,
        // denominator).
        List<Map<String, Long>> allUnitList = getUnitList(convertType);
        List<Map<String, Long>> multiUnitList = getMultiUnitList(materialId, convertType);

        List<Map<String, Long>> allUnitMirroredList = mirroredCopy(allUnitList);

        // After this add each general conversion is present in both directions, so the
        // reachability search below can move either way along a conversion.
        allUnitList.addAll(allUnitMirroredList);
        List<Map<String, Long>> multiUnitMirroredList = mirroredCopy(multiUnitList);
        allUnitList.addAll(multiUnitMirroredList);

        // Collects every unit reachable from srcmuId or from any of the material's units through
        // the conversion graph.
        List<Long> assistMUListResult = getAssistMUList(srcmuId, allUnitList, multiUnitList);

        // srcmuId is always returned, appended at the end when the search did not already reach
        // it.
        if (!assistMUListResult.contains(srcmuId)) {
            assistMUListResult.add(srcmuId);
        }
        return assistMUListResult;
    }

    /**
     * 镜像拷贝换算关系（源、目标单位及分子、分母互换）
     */
    private static List<Map<String, Long>> mirroredCopy(List<Map<String, Long>> allUnitList) {
        // Swaps source with target and numerator with denominator; a row A to B with 1/12 yields B
        // to A with 12/1. Convert type is not copied, and maps lacking srcmuid or desmuid keys
        // yield mirrored maps with null ids.
        List<Map<String, Long>> allUnitMirroredList = new ArrayList<>(allUnitList.size());
        Map<String, Long> newMap = null;
        for (Map<String, Long> map : allUnitList) {
            newMap = new HashMap<>();
            newMap.put(DESMUID, map.get(SRCMUID));
            newMap.put(SRCMUID, map.get(DESMUID));
            newMap.put(NUMERATOR, map.get(DENOMINATOR));
            newMap.put(DENOMINATOR, map.get(NUMERATOR));
            allUnitMirroredList.add(newMap);
        }
        return allUnitMirroredList;
    }

    /**
     * 获取计量单位换算表结果集合
     */
    private static List<Map<String, Long>> getUnitList(String convertType) {
        // The list created here is replaced by the query result below.
        List<Map<String, Long>> unitList = new ArrayList<>(16);
        StringBuilder sql = null;

        StringBuffer convertTypeSql = new StringBuffer(" u.fconverttype=? ");
        // The single "?" in the SQL is bound to this parameter.
        SqlParameter param = new SqlParameter(FCONVERT_TYPE, Types.VARCHAR, convertType);
        SqlParameter[] params = {param};

        // Aliases make the column labels match the map keys read in the handler.
        sql = new StringBuilder("select fdesmuid as desmuid,fsrcmuid as srcmuid,fnumerator as numerator,").append("fdenominator as denominator from t_bd_measureunitconv u where ")
            .append(convertTypeSql);
        unitList = DB.query(DBRoute.basedata, sql.toString(), params, new ResultSetHandler<List<Map<String, Long>>>() {
            @Override
            public List<Map<String, Long>> handle(ResultSet rs) throws SQLException {
                List<Map<String, Long>> searchList = new ArrayList<>(16);
                Map<String, Long> map = null;
                while (rs.next()) {
                    map = new HashMap<>(4);
                    // getLong returns 0 for a SQL NULL, so missing ids appear as 0 rather than
                    // null.
                    map.put(DESMUID, rs.getLong(DESMUID));
                    map.put(SRCMUID, rs.getLong(SRCMUID));
                    map.put(NUMERATOR, rs.getLong(NUMERATOR));
                    map.put(DENOMINATOR, rs.getLong(DENOMINATOR));
                    searchList.add(map);
                }
                return searchList;
            }
        });
        return unitList;
    }

    /**
     * 获取物料多计量单位表结果集合
     */
    private static List<Map<String, Long>> getMultiUnitList(Long materialId, String convertType) {
        // The list created here is replaced by the query result below.
        List<Map<String, Long>> multiUnitList = new ArrayList<>(16);
        StringBuilder sql = null;

        StringBuffer convertTypeSql = new StringBuffer(" u.fconverttype=? ");
        StringBuffer materialSql = new StringBuffer(" and m.fid=? ");

        SqlParameter paramA = new SqlParameter(FCONVERT_TYPE, Types.VARCHAR, convertType);
        SqlParameter paramB = new SqlParameter(":fid", Types.VARCHAR, materialId);
        // Order must match the placeholders: convert type comes first in the WHERE clause,
        // material id second.
        SqlParameter[] params = {paramA, paramB};

        // The join supplies the material's base unit on every multi-unit row, giving one (unit,
        // base unit, numerator, denominator) map per row.
        sql = new StringBuilder(" select m.fbaseunit as baseunit , u.fmeasureunitid as measureunitid ,").append(" u.fdenominator as denominator, u.fnumerator as numerator ")
            .append(" from t_bd_multimeasureunit u left join t_bd_material m on u.fmaterialid = m.fid").append(" where ").append(convertTypeSql).append(materialSql);

        multiUnitList = DB.query(DBRoute.basedata, sql.toString(), params, new ResultSetHandler<List<Map<String, Long>>>() {
            @Override
            public List<Map<String, Long>> handle(ResultSet rs) throws SQLException {
                List<Map<String, Long>> searchList = new ArrayList<>(16);
                while (rs.next()) {
                    Map<String, Long> map = new HashMap<>(4);
                    map.put(BASEUNIT, rs.getLong(BASEUNIT));
                    map.put(MEASUREUNIT_ID, rs.getLong(MEASUREUNIT_ID));
                    map.put(NUMERATOR, rs.getLong(NUMERATOR));
                    map.put(DENOMINATOR, rs.getLong(DENOMINATOR));
                    searchList.add(map);
                }
                return searchList;
            }
        });
        return multiUnitList;
    }

    /**
     * 物料辅计量单位校验接口 当isAllAssistUnit为True时和前面方法取值一致
     * 
     * @param materialId 物料id
     * @param srcmuId 源计量单位id
     * @param convertType 物料换算方式
     * @param isAllAssistUnit 物料多计量单位数据与单位转换率数据标识
     * @return 符合条件的辅计量单位
     */
    public static List<Long> getAssistMUListResult(Long materialId, Long srcmuId, String convertType, Boolean isAllAssistUnit) {
        // 返回单位转换率数据
        if (isAllAssistUnit) {
            // isAllAssistUnit must not be null, since it is unboxed in the condition.
            return getAssistMUListResult(materialId, srcmuId, convertType);
        }
        // 只返回多计量单位数据
        else {
            // Skips the general conversion table and returns only units defined on the material.
            return getOnlyMaterialUnitList(materialId, srcmuId, convertType);
        }
    }

    /**
     * 根据materialId,srcmuId,convertType获取只有物料多计量单位而无单位转换率数据的辅计量单位
     * 
     * @param materialId 物料id
     * @param srcmuId 源计量单位id
     * @param convertType 物料换算方式
     * @return 只有物料多计量单位而无单位转换率数据的辅计量单位
     */
    private static List<Long> getOnlyMaterialUnitList(Long materialId, Long srcmuId, String convertType) {
        // Parameter order matches the SQL: material id placeholder first, convert type second.
        SqlParameter materialIdParam = new SqlParameter(":fid", Types.VARCHAR, materialId);
        SqlParameter convertTypeParam = new SqlParameter(FCONVERT_TYPE, Types.VARCHAR, convertType);
        SqlParameter[] materalUnitParams = {materialIdParam, convertTypeParam};
        StringBuilder sql = new StringBuilder(" select u.fmeasureunitid as unitId ").append(" from t_bd_multimeasureunit u left join t_bd_material m on u.fmaterialid = m.fid ")
            .append(" where m.fid = ? and u.fconverttype= ? ");
        // No convert-type validation and no reachability search here; the result is exactly the
        // material's units of that type.
        List<Long> materialUnitList = DB.query(DBRoute.basedata, sql.toString(), materalUnitParams, new ResultSetHandler<List<Long>>() {
            @Override
            public List<Long> handle(ResultSet rs) throws SQLException {
                List<Long> materialUnitList = new LinkedList<>();
                while (rs.next()) {
                    Long unitId = rs.getLong("unitId");
                    materialUnitList.add(unitId);
                }
                return materialUnitList;
            }
        });
        // srcmuId is appended when the material has no such unit, so the list is never empty.
        if (!materialUnitList.contains(srcmuId)) {
            materialUnitList.add(srcmuId);
        }
        return materialUnitList;
    }

    /**
     * 获取可转化的计量单位列表
     * 
     * @param srcmuId
     * @param allUnitList
     * @param multiUnitList
     * @return List<Long>
     */
    private static List<Long> getAssistMUList(Long srcmuId, List<Map<String, Long>> allUnitList, List<Map<String, Long>> multiUnitList) {
        /** 最终结果放入数组 **/
        Set<Long> resultList = new HashSet<>(16);
        // Each unit defined on the material, its base unit and every unit reachable from it are
        // added.
        for (Map<String, Long> map : multiUnitList) {
            Long measureunitid = map.get(MEASUREUNIT_ID);
            Long baseunit = map.get(BASEUNIT);
            // The same set is passed in and returned, so units found in earlier iterations are not
            // expanded again.
            resultList = getUnitForWardRec(measureunitid, allUnitList, resultList);
            resultList.add(measureunitid);
            resultList.add(baseunit);
        }
        // Finally the units reachable from the source unit itself are added.
        resultList = getUnitForWardRec(srcmuId, allUnitList, resultList);
        // Copied into a list; its order is the iteration order of the HashSet.
        return new ArrayList<>(new LinkedHashSet<>(resultList));

    }

    /**
     * 递归获取可转换到的目标计量单位
     * 
     * @param srcId
     * @param allUnitList
     * @param resultList
     * @return Set<Long>
     */
    private static Set<Long> getUnitForWardRec(Long srcId, List<Map<String, Long>> allUnitList, Set<Long> resultList) {
        // Depth-first search over the edges whose source is srcId. Set.add returns false for a
        // unit already present, so each unit is expanded at most once, which ends the recursion
        // even though mirrored rows make every edge two-way. For edges A to B and B to C, starting
        // at A adds B, then from B adds C and A.
        for (Map<String, Long> map : allUnitList) {
            Long desmuid = map.get(DESMUID);
            Long srcmuid = map.get(SRCMUID);
            // Edges whose source id is null, such as mirrored multi-unit maps, are ignored.
            if (null != srcmuid && null != srcId) {
                if (srcmuid.equals(srcId) && resultList.add(desmuid)) {
                    getUnitForWardRec(desmuid, allUnitList, resultList);
                }
            }
        }
        return resultList;
    }

    /**
     * Marker kept in the thread cache when no conversion exists, so a repeated miss for the same
     * key in the same thread is answered without a new lookup; getMUConv turns it back into null.
     */
    static class NullUnitConv extends DynamicObject {
    }

    /**
     * 
     * 优化过的单位换算率查询接口
     * 
     * @param materialId 物料id
     * @param srcmuid 源计量单位id
     * @param desmuid 目标计量单位id
     * @return 指定物料id下，源计量单位、目标计量单位的单位换算率
     * 
     */
    public static DynamicObject getMUConv(final Long materialId, final Long srcmuid, final Long desmuid) {
        // 如果源单位ID和目标单位ID都相等，则换算率返回1：1
        if ((srcmuid != null) && (desmuid != null) && (srcmuid.equals(desmuid))) {
            final DynamicObject measureunitconv = BusinessDataServiceHelper.newDynamicObject("bd_measureunitconv");
            measureunitconv.set(SRCMUID, srcmuid);
            measureunitconv.set(DESMUID, desmuid);
            measureunitconv.set(CONVERT_TYPE, 1);
            measureunitconv.set(NUMERATOR, 1);
            measureunitconv.set(DENOMINATOR, 1);
            return measureunitconv;
        } else if (null == srcmuid) {
            // Different units need both ids; a null on either side throws NullPointerException
            // before any lookup.
            throw new NullPointerException();
        } else if (null == desmuid) {
            throw new NullPointerException();
        }

		// The key includes tenant code, material and both units, so each combination is cached
		// separately for the current thread; reversing source and target is a different key.
		String threadCacheKey = String.format("%s_%s_%s_%s_%s", RequestContext.get().getTenantCode(),
				THREAD_CACHE_KEY_UNIT_CONV, materialId, srcmuid, desmuid);
        DynamicObject cacheUnitConv = ThreadCache.get(threadCacheKey, new CacheLoader<DynamicObject>() {

            @Override
            public DynamicObject load() {
                // getConv may return a stored map, a reversed copy or a path product, and may also
                // save a new multi-unit row.
                Map<String, Long> map = getConv(materialId, srcmuid, desmuid);

                // 从数据库中查询不到则设定无效标记
                if (null == map) {
                    return new NullUnitConv();
                }

                // The result is shaped as a bd_multimeasureunit object even for the general case
                // with materialId -1.
                DynamicObject unitconv = BusinessDataServiceHelper.newDynamicObject(BD_MULTIMEASUREUNIT);
                unitconv.set(MATERIAL_ID, materialId);
                unitconv.set(CONVERT_TYPE, map.get(CONVERT_TYPE1));
                Long srcId = map.get(SRCMUID);
                Long desId = map.get(DESMUID);
                // Ratios are narrowed to int by parsing; a value outside int range throws
                // NumberFormatException.
                int numerator = Integer.parseInt(map.get(NUMERATOR).toString());
                int denominator = Integer.parseInt(map.get(DENOMINATOR).toString());
                // 如果是-1，直接返回结果，不经过物料判断
                if (materialId != -1) {
                    String selectProps = BASEUNIT;
                    DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache(materialId, BD_MATERIAL, selectProps);
                    if (null != material) {
                        unitconv.set(INTEGERFIELD, 0);
                        // measureunitid is set to the side that is not the material's base unit;
                        // when neither side is the base unit it stays unset.
                        if (srcmuid == ((DynamicObject) material.get(BASEUNIT)).getLong("id")) {
                            unitconv.set(MEASUREUNIT_ID, desId);
                        } else if (desmuid == ((DynamicObject) material.get(BASEUNIT)).getLong("id")) {
                            unitconv.set(MEASUREUNIT_ID, srcId);
                        }
                    }
                }
                // Reduces the ratio by its greatest common divisor, so 12/8 is stored as 3/2.
                int maxComDiv = getMaxComDiv(numerator, denominator);
                unitconv.set(NUMERATOR, numerator / maxComDiv);
                unitconv.set(DENOMINATOR, denominator / maxComDiv);

                return unitconv;

            }

        });

		// Marker from a miss becomes null for the caller, while the marker itself stays cached.
		if (cacheUnitConv instanceof NullUnitConv) {
			return null;
		}

        return cacheUnitConv;
    }

    /**
     * 获取物料派生计量单位
     * 
     * @param materialId 物料id
     * @param srcMUid 源单位id
     * @return List<Long>
     */
    public static List<Long> getDescMU(Long materialId, Long srcMUid) {
        return null;
    }

    private static Map<String, Long> getConv(final Long materialId, final Long srcmuid, final Long desmuid) {
        List<Map<String, Long>> resultList = null;
        Map<String, Long> resultMap = null;

        // -1 selects the general conversion table only.
        if (materialId == -1) { // 拿通用单位转换
            resultList = getAllMeasureUnitConvFromCache();
            if (null == resultList) {
                // The cache loader result is checked before use; a null result throws
                // NullPointerException.
                throw new NullPointerException();
            }

            // Adds a mirrored copy of every row, so each conversion can be matched in either
            // direction.
            resultList = combindResultList(resultList, null);

            if (resultList.size() > 0) {
                resultMap = getConvRec(srcmuid, desmuid, resultList);
            }
        } else { // 走一波多单位转换
            // Rows of the material's multi-unit table, each stored as unit to base unit.
            resultList = getMultiMeasureUnitConvFromCache(materialId);
            // 从多单位中能查到，则直接返回结果
            if (resultList.size() > 0) {
                for (Map<String, Long> map : resultList) {
                    // 正向或逆向关系的换算率
                    if (srcmuid.equals(map.get(SRCMUID)) && desmuid.equals(map.get(DESMUID))) {
                        resultMap = map;
                        break;
                    } else if (srcmuid.equals(map.get(DESMUID)) && desmuid.equals(map.get(SRCMUID))) {
                        resultMap = new HashMap<>(5);
                        resultMap.put(DESMUID, map.get(DESMUID));
                        resultMap.put(SRCMUID, map.get(SRCMUID));
                        resultMap.put(NUMERATOR, map.get(DENOMINATOR));
                        resultMap.put(DENOMINATOR, map.get(NUMERATOR));
                        resultMap.put(CONVERT_TYPE1, map.get(CONVERT_TYPE1));
                        break;
                    }
                }
            }
            // 未找到对应的换算率，拿通用单位转换
            if (null == resultMap) {
                List<Map<String, Long>> multiResultList = resultList;
                resultList = getAllMeasureUnitConvFromCache();
                // 将多计量单位的单位换算结果合并到通用计量单位中
                resultList = combindResultList(resultList, multiResultList);

                if (resultList.size() > 0) {
                    resultMap = getConvRec(srcmuid, desmuid, resultList);
                }
                if (null != resultMap) {
                    // Values are narrowed to int here as well, so a product outside int range
                    // throws NumberFormatException.
                    int numerator = Integer.parseInt(resultMap.get(NUMERATOR).toString());
                    int denominator = Integer.parseInt(resultMap.get(DENOMINATOR).toString());
                    Long convertType = resultMap.get(CONVERT_TYPE1);

                    // 单位转换率数据表加可转换单位。
                    addMultiMaterial(materialId, srcmuid, desmuid, numerator, denominator, convertType);
                }
            }
        }

        return resultMap;
    }

    // 单位转换率数据表加可转换单位。
    private static void addMultiMaterial(Long materialId, Long srcmuid, Long desmuid, int numerator, int denominator, Long convertType) {
        // Runs in its own new transaction, so the save commits or rolls back apart from the
        // caller's transaction.
        try (TXHandle h = TX.requiresNew()) {
            DynamicObject multimeasureunit = BusinessDataServiceHelper.newDynamicObject(BD_MULTIMEASUREUNIT);
            multimeasureunit.set(MATERIAL_ID, materialId);
            // Ids of 0 or below save nothing.
            if (null != multimeasureunit.get(MATERIAL_ID) && materialId > 0L) {
                String selectMatProps = BASEUNIT;
                DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache(materialId, BD_MATERIAL, selectMatProps);
                if (null != material) {
                    int maxComDiv = getMaxComDiv(numerator, denominator);
                    Long baseUnitId = ((DynamicObject) material.get(BASEUNIT)).getLong("id");
                    // The stored row always runs from a unit to the base unit. When the target is
                    // the base unit the ratio is kept as is; when the source is the base unit the
                    // unit becomes the target and the ratio is inverted. Both are reduced by the
                    // gcd, so 2/4 is stored as 1/2.
                    if (desmuid.equals(baseUnitId)) {
                        multimeasureunit.set(MEASUREUNIT_ID, srcmuid);
                        multimeasureunit.set(NUMERATOR, numerator / maxComDiv);
                        multimeasureunit.set(DENOMINATOR, denominator / maxComDiv);
                        multimeasureunit.set(CONVERT_TYPE, convertType);
                    } else if (srcmuid.equals(baseUnitId)) {
                        multimeasureunit.set(MEASUREUNIT_ID, desmuid);
                        multimeasureunit.set(NUMERATOR, denominator / maxComDiv);
                        multimeasureunit.set(DENOMINATOR, numerator / maxComDiv);
                        multimeasureunit.set(CONVERT_TYPE, convertType);
                    }
                    // Nothing is saved when neither unit is the material's base unit.
                    if (null != multimeasureunit.get(MEASUREUNIT_ID)) {
                        // Precision of the new row is copied from the unit's bd_measureunits
                        // record.
                        DynamicObject measureunits = BusinessDataServiceHelper.loadSingleFromCache(multimeasureunit.get(MEASUREUNIT_ID), ENTITY_BD_MEASURE_UNIT);
                        Object precision = measureunits.get(PRECISION);
                        multimeasureunit.set(PRECISION, precision);

                        SaveServiceHelper.save(new DynamicObject[] {multimeasureunit});
                    }
                }
            }
        }

    }

    /**
     * 合并通用单位转换数据与多计量单位数据(双向反转)
     * 
     * @param resultList
     * @param multiResultList
     * @return List<Map<String, Long>>
     */
    private static List<Map<String, Long>> combindResultList(List<Map<String, Long>> resultList, List<Map<String, Long>> multiResultList) {
        // Adds to and returns the list passed in, so the caller's list grows: n general rows and m
        // material rows become 2(n+m) rows.
        if (null != multiResultList && multiResultList.size() > 0) {
            resultList.addAll(multiResultList);
        }
        List<Map<String, Long>> mirroList = new ArrayList<>(resultList.size());
        Map<String, Long> mirroMap = null;
        for (Map<String, Long> map : resultList) {
            mirroMap = new HashMap<>(5);
            // Mirror rows swap ids and the ratio and keep the convert type.
            mirroMap.put(SRCMUID, map.get(DESMUID));
            mirroMap.put(DESMUID, map.get(SRCMUID));
            mirroMap.put(NUMERATOR, map.get(DENOMINATOR));
            mirroMap.put(DENOMINATOR, map.get(NUMERATOR));
            mirroMap.put(CONVERT_TYPE1, map.get(CONVERT_TYPE1));
            mirroList.add(mirroMap);
        }

        // Mirrors are collected in a separate list first, because adding to resultList while
        // iterating it would throw ConcurrentModificationException.
        resultList.addAll(mirroList);
        return resultList;
    }

    private static Map<String, Long> getConvRec(final Long srcmuid, final Long desmuid, final List<Map<String, Long>> resultList) {
        Map<String, Long> resultMap = null;
        // First looks for a single row in either direction, with the same reversed-match handling
        // as getConv.
        for (Map<String, Long> map : resultList) {
            // 正向或逆向关系的换算率
            if (srcmuid.equals(map.get(SRCMUID)) && desmuid.equals(map.get(DESMUID))) {
                resultMap = map;
                break;
            } else if (srcmuid.equals(map.get(DESMUID)) && desmuid.equals(map.get(SRCMUID))) {
                resultMap = new HashMap<>(5);
                resultMap.put(DESMUID, map.get(DESMUID));
                resultMap.put(SRCMUID, map.get(SRCMUID));
                resultMap.put(NUMERATOR, map.get(DENOMINATOR));
                resultMap.put(DENOMINATOR, map.get(NUMERATOR));
                resultMap.put(CONVERT_TYPE1, map.get(CONVERT_TYPE1));
                break;
            }
        }
        if (null != resultMap) {
            return resultMap;
        }

        // Path search starts from a 1/1 ratio and multiplies the ratios of each edge followed.
        Long old_numerator = 1L;
        Long old_denominator = 1L;
        Long old_convertType = 1L;
        Map<String, Long[]> allConv = new HashMap<>();
        // Fills allConv with every unit reachable from srcmuid, keyed "source-target".
        allConv = indirectConv(srcmuid, resultList, old_numerator, old_denominator, old_convertType, allConv, srcmuid);
        // Key for the requested pair. For edges A to B 1/12 and B to C 1/10 the entry "A-C" holds
        // 1/120 (1*1 over 12*10), with the convert type of the last edge on the path.
        Long[] conv = allConv.get(srcmuid + "-" + desmuid);
        if (null != conv) {
            resultMap = new HashMap<>(5);
            resultMap.put(DESMUID, desmuid);
            resultMap.put(SRCMUID, srcmuid);
            resultMap.put(NUMERATOR, conv[0]);
            resultMap.put(DENOMINATOR, conv[1]);
            resultMap.put(CONVERT_TYPE1, conv[2]);
        }

        return resultMap;
    }

    /**
     * Depth-first walk that records the first path found to each target, in list order. A target
     * already recorded for initSrcId is skipped, so each unit is recorded once and the walk ends
     * even with two-way rows.
     */
    private static Map<String, Long[]> indirectConv(Long srcmuid, List<Map<String, Long>> resultList, Long old_numerator, Long old_denominator, Long oLdConvertType,
        Map<String, Long[]> allConv, Long initSrcId) {
        Long[] conv = null;

        for (Map<String, Long> map : resultList) {
            Long srcId = map.get(SRCMUID);
            Long desId = map.get(DESMUID);
            if (srcmuid.equals(srcId)) {
                if (allConv.containsKey(initSrcId + "-" + desId)) {
                    continue;
                }
                Long numerator = map.get(NUMERATOR);
                Long denominator = map.get(DENOMINATOR);
                Long convertType = map.get(CONVERT_TYPE1);
                // Ratios multiply along the path: the numerator of each edge times the numerator
                // so far, and the same for denominators.
                numerator = old_numerator * numerator;
                denominator = old_denominator * denominator;
                conv = new Long[] {numerator, denominator, convertType};
                allConv.put(initSrcId + "-" + desId, conv);
                indirectConv(desId, resultList, numerator, denominator, convertType, allConv, initSrcId);
            }
        }

        return allConv;
    }

    private static List<Map<String, Long>> getAllMeasureUnitConvFromCache() {
        final List<Map<String, Long>> resultList = new ArrayList<>(16);
        String selectProperties = "srcmuid,desmuid,numerator,denominator,converttype";
        // Null filters load every conversion row through the business data cache.
        Map<Object, DynamicObject> resultMap = BusinessDataServiceHelper.loadFromCache("bd_measureunitconv", selectProperties, null);

        if (resultMap.size() > 0) {
            Map<String, Long> map = null;
            for (DynamicObject obj : resultMap.values()) {
                map = new HashMap<>(5);

                // srcmuid and desmuid are references; their primary keys are used as Long ids.
                Long srcmuid = (Long)((DynamicObject) obj.get(SRCMUID)).getPkValue();
                Long desmuid = (Long)((DynamicObject) obj.get(DESMUID)).getPkValue();
                Long numerator = obj.getLong(NUMERATOR);
                Long denominator = obj.getLong(DENOMINATOR);
                Long convertType = obj.getLong(CONVERT_TYPE);

                map.put(SRCMUID, srcmuid);
                map.put(DESMUID, desmuid);
                map.put(NUMERATOR, numerator);
                map.put(DENOMINATOR, denominator);
                // Convert type is stored under the in-memory key "convertType".
                map.put(CONVERT_TYPE1, convertType);

                resultList.add(map);
            }
        }
        return resultList;
    }

    private static List<Map<String, Long>> getMultiMeasureUnitConvFromCache(final Long materialId) {
        final List<Map<String, Long>> resultList = new ArrayList<>(16);
        String selectProperties = BASEUNIT + ",measureunitid,numerator,denominator,converttype";
        QFilter filter = new QFilter(MATERIAL_ID, "=", materialId);
        QFilter[] filters = {filter};
        // Multi-unit rows of this material, through the cache.
        Map<Object, DynamicObject> resultMap = BusinessDataServiceHelper.loadFromCache(BD_MULTIMEASUREUNIT, selectProperties, filters);
        String selectMatProps = BASEUNIT;
        DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache(materialId, BD_MATERIAL, selectMatProps);
        // Returns an empty list when the material has no rows or cannot be loaded.
        if (resultMap.size() > 0 && null != material) {
            Map<String, Long> map = null;
            Long baseunit = (Long)((DynamicObject) material.get(BASEUNIT)).getPkValue();
            for (DynamicObject obj : resultMap.values()) {
                map = new HashMap<>(5);

                // Each row becomes a conversion from its unit to the material's base unit.
                Long srcmuid = (Long)((DynamicObject) obj.get(MEASUREUNIT_ID)).getPkValue();
                Long desmuid = baseunit;
                Long numerator = obj.getLong(NUMERATOR);
                Long denominator = obj.getLong(DENOMINATOR);
                Long convertType = obj.getLong(CONVERT_TYPE);

                map.put(SRCMUID, srcmuid);
                map.put(DESMUID, desmuid);
                map.put(NUMERATOR, numerator);
                map.put(DENOMINATOR, denominator);
                map.put(CONVERT_TYPE1, convertType);

                resultList.add(map);
            }
        }

        return resultList;
    }

    /**
     * 
     * 换算源计量单位数量为目标计量单位数量
     * 
     * @param materialId 物料id
     * @param srcmuid 源计量单位id
     * @param srcmuCount 源计量单位数量
     * @param desmuid 目标计量单位id
     * @return 目标计量单位数量
     */
    public static double getDesmuCount(Long materialId, Long srcmuid, double srcmuCount, Long desmuid) {
        // -1 is returned when no conversion is found or its numerator is 0.
        double desmuCount = -1;

        DynamicObject muConv = getMUConv(materialId, srcmuid, desmuid);

        if (muConv == null || muConv.getLong(NUMERATOR) == 0L) {
            return desmuCount;
        }
        // Evaluated left to right in double, so the int ratio is not truncated: 5 * 3 / 2 gives
        // 7.5.
        desmuCount = srcmuCount * muConv.getInt(NUMERATOR) / muConv.getInt(DENOMINATOR);

        return desmuCount;
    }

    /**
     * 
     * 换算源计量单位数量为目标计量单位数量
     * 
     * @param materialId 物料id
     * @param srcmuid 源计量单位id
     * @param srcmuCount 源计量单位数量
     * @param desmuid 目标计量单位id
     * @return 目标计量单位数量
     */
    public static BigDecimal getDesmuCount(Long materialId, Long srcmuid, BigDecimal srcmuCount, Long desmuid) {
        // Unlike the double overload, a missing conversion or zero numerator gives 0 rather than
        // -1.
        DynamicObject muConv = getMUConv(materialId, srcmuid, desmuid);

        if (null == muConv || 0L == muConv.getLong(NUMERATOR)) {
            return BigDecimal.valueOf(0);
        }

        BigDecimal numerator = BigDecimal.valueOf(muConv.getInt(NUMERATOR));
        BigDecimal denominator = BigDecimal.valueOf(muConv.getInt(DENOMINATOR));
        // HALF_UP is the default when the target unit sets no other mode.
        RoundingMode roundingMode = RoundingMode.HALF_UP;
        // A target id of 0 skips the unit lookup and returns the quotient with 10 decimal places,
        // rounded HALF_UP.
        if (0L == desmuid) {
            // 目标数量 = 原数量 * 分子 / 分母
            return srcmuCount.multiply(numerator).divide(denominator, 10, roundingMode);
        }
        QFilter filter = new QFilter("id", "=", desmuid);

        // Loads only precision and rounding mode of the target unit.
        DynamicObject targetUnit = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_BD_MEASURE_UNIT, MEASURE_UNIT_SELECT_FIELDS, filter.toArray());

        String precisionAccount = targetUnit.getString("precisionaccount");
        // "3" rounds up and "2" rounds down; any other value keeps HALF_UP.
        if (PRECISION_MODE_UP.equals(precisionAccount)) {
            roundingMode = RoundingMode.UP;
        } else if (PRECISION_MODE_DOWN.equals(precisionAccount)) {
            roundingMode = RoundingMode.DOWN;
        }

        int precision = targetUnit.getInt(PRECISION);
        // 如果开启了物料精度，会优先取多计量单位定义的精度。
        if (FmtInfoUtils.applyMaterialPrecision()) {
            QFilter materialFilter = new QFilter(MATERIAL_ID, "=", materialId);
            materialFilter.and(MEASUREUNIT_ID, "=", desmuid);
            DynamicObject measureUnit = BusinessDataServiceHelper.loadSingleFromCache(BD_MULTIMEASUREUNIT, "precision", materialFilter.toArray());

            if (null != measureUnit) {
                precision = measureUnit.getInt(PRECISION);
            }
        }

        // 目标数量 = 原数量 * 分子/ 分母
        return srcmuCount.multiply(numerator).divide(denominator, precision, roundingMode);
    }

    /**
     * 找出最大公约数
     * 
     * @param num1 被除数
     * @param num2 除数
     * @return int
     */
    public static int getMaxComDiv(int num1, int num2) {
        // Euclid's algorithm: for 12 and 8 the pairs go (12,8), (8,4), (4,0), giving 4. A zero
        // second argument returns the first unchanged, and (0,0) gives 0.
        int remaind = 0;
        /** 使用辗转相除法获得两数的最大公约数 **/
        while (num2 != 0) {
            remaind = num1 % num2;
            num1 = num2;
            num2 = remaind;
        }

        return num1;
    }

    /**
     * 
     * 判断基础资料是否已被分配
     * 
     * @param number 实体标识
     * @param primaryKeyValue 基础资料主键
     * @param useOrgId 使用组织
     * @return 是否已被分配
     */
    public static boolean isAssignData(String number, Object primaryKeyValue, Long useOrgId) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // The service decides whether the record is already assigned to the using organisation.
        return baseDataService.isAlreadyAssign(number, primaryKeyValue, useOrgId);
    }

    /**
     * 判断主数据是不是被指定
     * 
     * @param entityNumber 实体标识
     * @param dataID 主数据标识
     * @return 是否已被分配/指定
     */
    public static boolean isHasAssignData(String entityNumber, Object dataID) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // True when the service finds that the record has been assigned anywhere.
        return baseDataService.isHasAssignData(entityNumber, dataID);
    }

    /**
     * 获取基础资料
     * 
     * @param entityID 基础资料实体编码
     * @param orgID 业务组织id
     * @param number 基础资料编码
     * @param selectFields 查询字段
     * @return 基础资料
     */
    @Deprecated
    public static DynamicObject getBaseData(String entityID, Long orgID, final String number, final String selectFields) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Looks up one record by number within the organisation through the service.
        return baseDataService.getBaseData(entityID, orgID, number, selectFields);
    }

    /**
     * 获取基础资料数据，若orgId为空或0则不做组织控制过滤，具体以传入的参数条件为准
     * 
     * @param entityID 基础资料实体编码
     * @param orgID 组织id
     * @param filter 过滤条件
     * @param selectFields 查询字段
     * @return DynamicObjectCollection
     */
    public static DynamicObjectCollection queryBaseData(String entityID, Long orgID, QFilter filter, String selectFields) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // The service applies the filter and, for a set organisation, organisation control.
        return baseDataService.queryBaseData(entityID, orgID, filter, selectFields);
    }

    /**
     * 获取基础资料缓存数据, 若orgId为空或0则不做组织过滤, 具体以传入的参数条件为准
     * 
     * @param entityID 基础资料实体编码
     * @param orgID 组织id
     * @param filter 过滤条件
     * @param selectFields 查询字段
     * @return 主键与基础资料的映射
     */
    public static Map<Object, DynamicObject> queryBaseDataFromCache(String entityID, Long orgID, QFilter filter, String selectFields) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Cache-backed form of queryBaseData, keyed by primary key.
        return baseDataService.queryBaseDataFromCache(entityID, orgID, filter, selectFields);
    }

    /**
     * Only the class name is cached; each call creates a new plugin instance by reflection. Null
     * means no plugin is configured or the class could not be created; the latter is logged.
     */
    public static IBaseDataCtrlPlugin getBaseDataCtrlPlugin(String entityType) {
        IBaseDataCtrlPlugin baseDataCtrlPlugin = null;
        String baseDataCtrlPluginStr = BaseDataCtrlCache.getBaseDataCtrlPlugin(entityType);
        if (!StringUtils.isEmpty(baseDataCtrlPluginStr)) {
            // 已加载过但未配置插件
            if ("DATA_LOADED".equals(baseDataCtrlPluginStr)) {
                return null;
            }
            try {
                // Needs a public no-argument constructor; a class that does not implement
                // IBaseDataCtrlPlugin raises ClassCastException, which the catch does not cover.
                baseDataCtrlPlugin = (IBaseDataCtrlPlugin)Class.forName(baseDataCtrlPluginStr).newInstance();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                logger.error(e.getMessage(), e);
            }
            return baseDataCtrlPlugin;
        }
        QFilter[] qf = new QFilter[1];
        qf[0] = new QFilter("basedataid", "=", entityType);
        String selectPro = PLUGIN;
        DynamicObjectCollection defStrgyCol = QueryServiceHelper.query(ENTITY_BDDEFCTRLSTRTGY, selectPro, qf);
        // No default strategy row, or an empty plugin value, stores the marker so later calls
        // return null from the cache.
        if (defStrgyCol == null || defStrgyCol.size() <= 0 || StringUtils.isEmpty(defStrgyCol.get(0).getString(PLUGIN))) {
            baseDataCtrlPluginStr = "DATA_LOADED";
            BaseDataCtrlCache.updateBaseDataCtrlPlugin(entityType, baseDataCtrlPluginStr);
            return null;
        }
        baseDataCtrlPluginStr = defStrgyCol.get(0).getString(PLUGIN);
        // The class name is cached before it is loaded, so a name that fails to load is retried
        // from the cache on later calls and logged each time.
        BaseDataCtrlCache.updateBaseDataCtrlPlugin(entityType, baseDataCtrlPluginStr);
        try {
            baseDataCtrlPlugin = (IBaseDataCtrlPlugin)Class.forName(baseDataCtrlPluginStr).newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            logger.error(e.getMessage(), e);
        }
        return baseDataCtrlPlugin;
    }

    /**
     * 获取组织的核算体系基础资料数据
     * 
     * @param orgIds 组织id
     */
    public static DynamicObjectCollection getAccountingSysBaseInfo(Long[] orgIds) {
        String selectFields = "id,basecurrrency,exratetable,baseacctorg";
        QFilter orgqf = new QFilter("baseacctorg", "in", orgIds);
        // One row per accounting system base record whose base accounting organisation is among
        // orgIds, ordered by id.
        return QueryServiceHelper.query(BD_ACCOUNTINGSYS_BASE, selectFields, orgqf.toArray(), "id");
    }

    /**
     * 根据核算体系和核算组织获取业务组织
     * 
     * @param acctSysId 核算体系id
     * @param acctorgs 核算组织
     */
    public static DynamicObjectCollection getAccountingSysBizOrg(Long acctSysId, Long[] acctorgs) {
        // Entry fields are aliased, so each returned row is one entry of the accounting system
        // with its business organisation and accounting organisation.
        String selectFields = "id,bizorgentry.bizorg bizorg,bizorgentry.bizacctorg bizacctorg";
        QFilter acctQf = new QFilter("id", "=", acctSysId);
        QFilter orgqf = new QFilter("bizorgentry.bizacctorg", "in", acctorgs);
        return QueryServiceHelper.query(BD_ACCOUNTINGSYS, selectFields, new QFilter[] {acctQf, orgqf}, "id");
    }

    /**
     * 根据核算体系和业务组织获取核算组织
     * 
     * @param acctSysId 核算体系id
     * @param bizacctorgs 业务组织
     */
    public static DynamicObjectCollection getAccountingSysAcctOrg(Long acctSysId, Long[] bizacctorgs) {
        // Same as getAccountingSysBizOrg, but filtering the entries by business organisation.
        String selectFields = "id,bizorgentry.bizorg bizorg,bizorgentry.bizacctorg bizacctorg";
        QFilter acctQf = new QFilter("id", "=", acctSysId);
        QFilter orgqf = new QFilter("bizorgentry.bizorg", "in", bizacctorgs);
        return QueryServiceHelper.query(BD_ACCOUNTINGSYS, selectFields, new QFilter[] {acctQf, orgqf}, "id");
    }

    /**
     * 根据核算体系获取核算体系视图方案
     * 
     * @param acctSysId 核算体系id
     * @return k：视图方案id v: ismainview
     */
    public static Map<String, String> getAccountingSysView(Long acctSysId) {
        String selectFields = "id,viewentry.id viewid";
        QFilter acctQf = new QFilter("id", "=", acctSysId);
        // One row per view entry of the accounting system, giving the view ids.
        DynamicObjectCollection bizColl = QueryServiceHelper.query(BD_ACCOUNTINGSYS, selectFields, new QFilter[] {acctQf}, "id");
        Map<String, String> viewIds = new HashMap<>();
        if (bizColl != null) {
            Set<String> viewSet = new HashSet<>();
            // Duplicate view ids collapse in the set before the second query.
            bizColl.forEach(v -> viewSet.add(v.getString("viewid")));
            DynamicObjectCollection viewColl = QueryServiceHelper.query(BD_ACCOUNTINGSYSVIEWSCH, "id,ismainview", new QFilter("id", "in", viewSet).toArray(), "id");
            if (viewColl != null) {
                viewColl.forEach(v -> {
                    // Maps each view scheme id to its ismainview value; a repeated id keeps the
                    // last value.
                    String s = viewIds.put(v.getString("id"), v.getString("ismainview"));
                });
                return viewIds;
            }
        }
        return viewIds;
    }

    /**
     * 获取核算组织上级及其本身的基础信息(幣别、汇率表)
     * 
     * @param accountOrgID:核算组织ID
     * 
     * @return key:baseCurrencyID-基础币别ID; value:基础币别ID
     * @return key:exchangeRateTableID-汇率表ID; value: 汇率表ID
     * 
     */
    public static Map<String, Long> getBaseAccountingInfo(Long accountOrgID) {
        // An id of 0 returns an empty map without a query.
        if (accountOrgID == 0L) {
            return new HashMap<>(0);
        }

        // The organisation's own accounting data is tried first.
        Map<String, Long> baseAccountingInfo = getBaseAccountingInfo(Collections.singletonList(accountOrgID));

        if (baseAccountingInfo.isEmpty()) {
            // Falls back to all superiors in view "10", which are resolved in one query below.
            List<Long> parentOrgIds = OrgUnitServiceHelper.getAllSuperiorOrgs("10", accountOrgID);
            baseAccountingInfo = getBaseAccountingInfo(parentOrgIds);
        }

        return baseAccountingInfo;
    }

    /**
     * Returns a map with "baseCurrencyID" and "exchangeRateTableID", or an empty map when nothing
     * matches.
     */
    private static Map<String, Long> getBaseAccountingInfo(List<Long> accountingOrgIds) {
        Map<String, Long> baseAccountingInfo = new HashMap<>(2);
        if (accountingOrgIds == null || accountingOrgIds.isEmpty()) {
            return baseAccountingInfo;
        }
        String selectFields = "baseacctorg.id,exratetable.id,basecurrrency.id";
        QFilter orgFilter = new QFilter("baseacctorg", "in", accountingOrgIds);
        QFilter[] filters = {orgFilter};
        Map<Object, DynamicObject> accountingObjMap = BusinessDataServiceHelper.loadFromCache(BD_ACCOUNTINGSYS_BASE, selectFields, filters);
        if (accountingObjMap == null || accountingObjMap.isEmpty()) {
            return baseAccountingInfo;
        }

        DynamicObject baseAccountingObj = null;
        // A single matching record is used whichever organisation it belongs to.
        if (accountingObjMap.size() == 1) {
            baseAccountingObj = accountingObjMap.entrySet().iterator().next().getValue();

        } else {
            Map<Long, DynamicObject> orgAccountingObjMap = new HashMap<>(accountingObjMap.size());
            for (DynamicObject accountingObj : accountingObjMap.values()) {
                orgAccountingObjMap.put(accountingObj.getLong("baseacctorg.id"), accountingObj);
            }

            // With several matches the list is scanned from the end, so the match closest to the
            // end of accountingOrgIds is chosen.
            for (int i = accountingOrgIds.size() - 1; i >= 0; i--) {
                baseAccountingObj = orgAccountingObjMap.get(accountingOrgIds.get(i));
                if (baseAccountingObj != null) {
                    break;
                }
            }
        }

        if (baseAccountingObj != null) {
            baseAccountingInfo.put("baseCurrencyID", baseAccountingObj.getLong("basecurrrency.id"));
            baseAccountingInfo.put("exchangeRateTableID", baseAccountingObj.getLong("exratetable.id"));
        }

        return baseAccountingInfo;
    }

    /**
     * 获取组织可用的受控辅助资料范围
     * 
     * @param orgID:组织ID
     * 
     * @return 可用的受控辅助资料范围
     */
    public static QFilter getBdCtrlAssistantDataFilter(final Long orgID) {
        QFilter baseDataPropertyFilter = null;
        Set<Long> baseDataPropertySet = new HashSet<>();

        // A blank organisation yields null, meaning no filter.
        if (StringUtils.isBlank(orgID)) {
            return baseDataPropertyFilter;
        }

        try {
            // Control view ids that have controlled assistant data types and contain this
            // organisation in their structure.
            String sql = "select cadt.FCtrlViewID from t_bd_ctrlassistdatatype cadt " + " inner join t_org_structure  os on cadt.FCtrlViewID = os.fviewid where forgID =  " + orgID;
            Set<Long> bdCtrlAssistantDataViewSet = DB.query(DBRoute.basedata, sql, null, new ResultSetHandler<Set<Long>>() {
                @Override
                public Set<Long> handle(ResultSet rs) throws SQLException {
                    Set<Long> set = new HashSet<>(16);
                    while (rs.next()) {
                        set.add(rs.getLong("FCtrlViewID"));
                    }
                    return set;
                }
            });

            Set<Long> bdCtrlAssistantData = new HashSet<>(16);
            // For each view the organisation itself and the top of its superior chain in that view
            // are collected.
            for (Long viewid : bdCtrlAssistantDataViewSet) {
                bdCtrlAssistantData.add(orgID);
                getSuperiorOrg(viewid, orgID, bdCtrlAssistantData);
            }

            ORM ormOV = ORM.create();
            // Assistant data types created by any of the collected organisations.
            QFilter f1 = new QFilter("createorg", "in", bdCtrlAssistantData);
            try (DataSet ds = ormOV.queryDataSet(BaseDataServiceHelper.class.getName(), BD_CTRLASSISTDATATYPE, "id", new QFilter[] {f1}, "id")) {
                Iterator<Row> iter = ds.iterator();
                while (iter.hasNext()) {
                    Row row = iter.next();
                    if (null != row.get("id")) {
                        baseDataPropertySet.add(Long.parseLong(row.get("id").toString()));
                    }
                }
            }
            // Filter on the type ids found; an empty set gives an "in" filter over no ids.
            baseDataPropertyFilter = new QFilter("id", "in", baseDataPropertySet);
        } catch (Exception e) {
            logger.error("获取组织" + orgID + "可用的受控辅助资料范围报错:" + e);
        }
        return baseDataPropertyFilter;
    }

    /**
     * 根据viewid以及orgid 获取当前组织及上级组织范围
     * 
     * @param viewid
     * @param orgID
     * @param bdCtrlAssistantData
     * @return
     */
    private static Set<Long> getSuperiorOrg(Long viewid, Long orgID, Set<Long> bdCtrlAssistantData) {
        // Follows the first superior until none is returned or the first is 0, then adds only the
        // organisation where the chain stops; organisations passed on the way are not added, and
        // the caller adds the starting organisation.
        List<Long> superiorOrgs = OrgUnitServiceHelper.getSuperiorOrgs(viewid.toString(), orgID);
        if (null == superiorOrgs || superiorOrgs.size() == 0 || superiorOrgs.get(0) == 0) {
            bdCtrlAssistantData.add(orgID);
            return bdCtrlAssistantData;
        }
        return getSuperiorOrg(viewid, superiorOrgs.get(0), bdCtrlAssistantData);
    }

    /**
     * 实现功能：根据辅助资料类型获取受控辅助资料
     */
    public static QFilter getBdCtrlAssistDataFilter(final Long dataTypeId) {

        QFilter baseDataPropertyFilter = null;
        Set<Long> baseDataPropertySet = new HashSet<>();

        // A blank type id yields null.
        if (StringUtils.isBlank(dataTypeId)) {
            return baseDataPropertyFilter;
        }

        try {
            DynamicObject queryOne =
                QueryServiceHelper.queryOne(BD_CTRLASSISTDATATYPE, "longnumber,createorg", new QFilter[] {new QFilter("id", "=", dataTypeId)});
            // queryOne returns null for an unknown id, and the resulting NullPointerException is
            // caught below, logged and answered with null.
            String longnumber = queryOne.getString("longnumber");
            Long createOrgId = queryOne.getLong("createorg");
            ORM ormOV = ORM.create();
            Set<Long> baseDataTypeSet = new HashSet<>();
            // 取同一创建组织下该类型及其下级类型

            QFilter[] f = new QFilter[] {new QFilter("longnumber", "like", longnumber + "%"), new QFilter("createorg", "=", createOrgId)};
            try (DataSet ds = ormOV.queryDataSet(BaseDataServiceHelper.class.getName(), "bd_ctrlassistdatatype", "id", f, "id")) {
                Iterator<Row> iter = ds.iterator();
                while (iter.hasNext()) {
                    Row row = iter.next();
                    if (null != row.get("id")) {
                        baseDataTypeSet.add(Long.parseLong(row.get("id").toString()));
                    }
                }
            }

            // Assistant data rows of any of those types.
            f = new QFilter[] {new QFilter("datatype", "in", baseDataTypeSet)};
            try (DataSet ds1 = ormOV.queryDataSet(BaseDataServiceHelper.class.getName(), "bd_ctrlassistdata", "id", f, "id")) {
                Iterator<Row> iter = ds1.iterator();
                while (iter.hasNext()) {
                    Row row = iter.next();
                    if (null != row.get("id")) {
                        baseDataPropertySet.add(Long.parseLong(row.get("id").toString()));
                    }
                }
            }

            // Filter on the ids of those data rows.
            baseDataPropertyFilter = new QFilter("id", "in", baseDataPropertySet);

        } catch (Exception e) {
            logger.error("获取类型为" + dataTypeId + "可用的受控辅助资料范围报错:" + e);
        }
        return baseDataPropertyFilter;
    }

    /**
     * 获取某个实体的全文索引字段
     * 
     * @param entityNumber
     * @return
     */
    public static String getFullTextIndex(final String entityNumber) {
        String fullTextIndex = null;

        String fullTextIndexEntity = "bas_fulltextindex";
        QFilter entityFilter = new QFilter("fentitynumber.number", "=", entityNumber);
        QFilter[] filters = {entityFilter};
        // Loaded through the cache by entity number; null when the entity has no full-text record.
        DynamicObject fullTextIndexObj = BusinessDataServiceHelper.loadSingleFromCache(fullTextIndexEntity, filters);

        if (null != fullTextIndexObj && null != fullTextIndexObj.getString("ffieldname")) {
            fullTextIndex = fullTextIndexObj.getString("ffieldname");
        }
        return fullTextIndex;
    }

    /**
     * 判断属性是否启用了全文检索
     * 
     * @param entityNumber
     * @param propertyNumber
     * @return
     */
    public static Boolean isDBFulltext(final String entityNumber, final String propertyNumber) {
        boolean isDBFulltextProperty = false;
        String fullTextIndex = getFullTextIndex(entityNumber);
        // Case-insensitive substring test on the stored field list, so a property "name" also
        // matches a field list containing "fullname".
        if (null != fullTextIndex && fullTextIndex.toLowerCase().indexOf(propertyNumber.toLowerCase()) >= 0) {
            isDBFulltextProperty = true;
        }
        return isDBFulltextProperty;
    }

    /**
     * 判断基础资料控制方案是否改动
     * 
     * @param entityID
     * @return
     */
    public static Boolean checkBaseDataCtrl(final String entityID) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // The service tells whether the entity's control scheme has changed.
        return baseDataService.checkBaseDataCtrl(entityID);
    }

    /**
     * 判断基础资料实体是否是自定义实体
     * 
     * @param entityNumber
     * @return
     */
    public static Boolean isNoneCustomEntity(final String entityNumber) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Answer comes from the service unchanged.
        return baseDataService.isNoneCustomEntity(entityNumber);
    }

    /**
     * 列表基础资料修改时的校验
     * 
     * @param entityID 基础资料实体id
     * @param orgID 组织ID
     * @param dataList 基础资料对象集合
     * 
     */
    public static Map<Long, String> batchModifyVerify(final String entityID, final Long orgID, final List<DynamicObject> dataList) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Returns the service's per-record messages, keyed by Long id.
        return baseDataService.batchModifyVerify(entityID, orgID, dataList);
    }

    /**
     * 列表基础资料批量修改处理
     * 
     * @param entityID 基础资料实体id
     * @param orgID 组织ID
     * @param dataList 基础资料对象集合
     * 
     */
    public static Map<Long, String> batchHandleModify(final String entityID, final Long orgID, final List<DynamicObject[]> dataList) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Each array in the list is handed to the service, which returns per-record messages keyed
        // by Long id.
        return baseDataService.batchHandleModify(entityID, orgID, dataList);
    }

    /**
     * 实现功能：获取有修改记录且没有插入异常的基础资料的id，entity,length和标志
     * 
     * 
     * @param entityID 基础资料实体id
     * 
     */
    public static List<Object[]> getUnInsertExcHistory(final String entityID) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Each Object[] holds the fields the service returns for one record.
        return baseDataService.getUnInsertExcHistory(entityID);
    }

    /**
     * 实现功能：引入基础资料选择组织控制视图后的处理
     * 
     * 
     * @param orgViewId
     * @param orgs 变更前的选中的组织
     */
    public static void afterSetCtrlUintHandle(final String orgViewId, final List<String> orgs) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Organisation view and organisation ids are passed as strings.
        baseDataService.afterSetCtrlUintHandle(orgViewId, orgs);
    }

    /**
     * 实现功能 ：管控权限变化的处理
     * 
     * @param entityNumber
     * @param ids
     * @param orgId
     * 
     */
    public static void managePermChange(String entityNumber, List<Long> ids, Long orgId) {
        IBaseDataService baseDataService = BaseDataServiceHelper.getService();
        // Change processing for the listed record ids and organisation.
        baseDataService.managePermChange(entityNumber, ids, orgId);
    }

    /**
     * 获取主数据ID属性名，未配置时返回masterid
     * 
     * @param entityName
     * @return String
     * 
     */
    public static String getMasterIdPropName(final String entityName) {
        QFilter[] filters = new QFilter[1];
        filters[0] = new QFilter("basedataid", "=", entityName);
        String selectProperties = "masteridpropname";
        // Read from the default control strategy entity through the cache, by entity id.
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_BDDEFCTRLSTRTGY, selectProperties, filters);
        // A missing default strategy row or an empty configured value falls back to "masterid".
        String masterIdCfg = obj == null ? null : obj.getString("masteridpropname");
        if (StringUtils.isEmpty(masterIdCfg)) {
            masterIdCfg = "masterid";
        }
        return masterIdCfg;
    }

    /**
     * 获取主数据ID字段名，未配置时返回fmasterid
     * 
     * @param entityName
     * @return String
     * 
     */
    public static String getMasterIdFieldName(final String entityName) {
        QFilter[] filters = new QFilter[1];
        filters[0] = new QFilter("basedataid", "=", entityName);
        String selectProperties = "masteridfieldname";
        // Same lookup as getMasterIdPropName, reading the column name instead of the property
        // name.
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_BDDEFCTRLSTRTGY, selectProperties, filters);
        // A missing default strategy row or an empty configured value falls back to "fmasterid".
        String masterIdCfg = obj == null ? null : obj.getString("masteridfieldname");
        if (StringUtils.isEmpty(masterIdCfg)) {
            masterIdCfg = "fmasterid";
        }
        return masterIdCfg;
    }
}
