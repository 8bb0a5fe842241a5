/*
 * Static helper over organization data. Write operations such as add, update, delete, freeze and
 * enable, plus many reads, are forwarded to the IOrgService that ServiceFactory returns on each
 * call. The other methods query the organization entities themselves through QueryServiceHelper,
 * BusinessDataServiceHelper or ORM DataSets. Tree lookups depend on the structure rows' longnumber
 * path, where each ancestor is a '!'-separated prefix, together with their level, view and parent
 * columns. Company lookups chain together: getCompanyfromOrg resolves an id or number and calls
 * getBelongToOrgByPatternOrType, while getCompanyByAdminOrg maps admin orgs to related orgs, calls
 * getCompanyByOrg, and climbs parents through getSuperiorOrgs. No state is shared between calls
 * except the static constants and the logger.
 */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.OrgQueryType;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.org.model.OrgTreeBuildType;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.org.model.ViewSchemaParam;
import kd.bos.org.utils.Utils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 工具类
 */
@KSObject
public class OrgUnitServiceHelper {
	/**
	 * Field paths reused in query filters; PARENT and ORG_ID are also the column names read back
	 * from result rows.
	 */
	private final static String NUMBER = "number";
    private final static String VIEW_NUMBER = "view.number";
	private final static String ORG_ID = "org.id";
    private final static String PARENT = "parent";
   	private static final String BOS_SERVICEHELPER = "bos-servicehelper";
   	private final static String VIEW_TREETYPE = "view.treetype"; 
   	private final static String VIEW_ISDEFAULT = "view.isdefault";

	/**
	 * Shared logger for the info traces written by the lookup methods, including company lookups
	 * that fail on a null or zero argument.
	 */
	private static Log logger = LogFactory.getLog(OrgUnitServiceHelper.class);

	/**
	 * Entity ids used by the queries below. bos_org holds the organization records;
	 * bos_org_structure rows carry view, org, parent, longnumber and level, as the queries in this
	 * class read them.
	 */
	public final static String EntityID_Bos_Org = "bos_org";
	public static final String entityID_org_structure = "bos_org_structure";
    /**
     * Cost center entity ids; in this class only the source entity is queried, by
     * getCostCenterByAdminOrg.
     */
    public static final String entityID_costcenter = "bos_costcenter";
    public static final String entityID_costcentersource = "bos_costcentersource";
    /**
     * 保存或更新组织信息
     *
     * @param paramList 组织对象
     */
    public static void addOrUpdate(List<OrgParam> paramList) {
        // Resolves the service on every call and forwards the list unchanged, so what happens with
        // an empty or null list is decided by the service, not here.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        orgService.addOrUpdate(paramList);
    }

    /**
     * 新增组织信息。在根下添加组织
     *
     * @param paramList 组织对象列表
     */
    public static void add(List<OrgParam> paramList) {
        // Same lookup-and-forward pattern as addOrUpdate; nothing in this helper checks the list
        // before it is sent.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        orgService.add(paramList);
    }

    /**
     * 新增组织信息。需要指定父节点
     *
     * @param orgParam 组织对象
     */
    public static void add(OrgParam orgParam) {
        // Single-object overload; the object goes to the service as is, with no check here that a
        // parent is set.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        orgService.add(orgParam);
    }

    /**
     * 根据组织全名单独新增组织信息，自动匹配和创建组织全名上级
     * @param paramList 组织参数列表。可设置全名，源父组织（用于确定正式编制组织）。
     *                  如源父组织为空，则新增到正式编制组织树下，否则在各业务树根据源父组织查找对应业务父组织，并在匹配后的对应组织的下级组织中新增
     */
    public static  void addByFullname(List<OrgParam> paramList){
        // Forwards the whole list in one service call; matching and creating the missing superiors
        // named in the full name is left to the service.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        orgService.addByFullname(paramList);
    }

    /**
     * 法人组织单独增加根节点
     *
     * @param orgParam 组织对象
     */
    public static void addRoot(OrgParam orgParam) {
        // Forwarded without any check; the service decides what happens if a root already exists.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        orgService.addRoot(orgParam);
    }

    /**
     * 职能组织单独增加根节点
     * @param orgParam
     */
    public static void addDutyRoot(OrgParam orgParam) {
        // Same forwarding as addRoot, but through the duty-root entry point of the service.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        orgService.addDutyRoot(orgParam);
    }

    /**
     * 更新组织信息
     * @param paramList 组织信息列表
     */
    public static void update(List<OrgParam> paramList) {
        // List update, forwarded unchanged in one service call.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        orgService.update(paramList);
    }

    /**
     * 更新组织信息
     * @param orgParam 组织信息
     */
    public static void update(OrgParam orgParam) {
        // Single-object update, forwarded unchanged.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        orgService.update(orgParam);
    }

    /**
     * 对于主数据组织，删除的是组织信息，删除后，同时组织信息从各个组织形态都删除。下级组织的父组织改为上级组织。
     && 对于辅助信息（辅助核算项，分配实体等），仅前三项为非空时，表示删除该组织的辅助信息
     * 对于（财务，物流，公共，人事，资产等）组织视图，删除的是组织在组织形态的信息，因此如果有下级则不允许删除。
     * 同时，如果组织的辅助信息（分配实体...）的前三项为空，组织在其他的组织形态下还存在,则不允许删除
     *
     * @param paramList 组织信息列表
     */
    public static void delete(List<OrgParam> paramList) {
        // All of the deletion rules described above are applied by the service; this helper only
        // forwards the list.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        orgService.delete(paramList);
    }

    /**
     * 按照案例提供组织的页面停用；
     它们仅想控制主数据维度的状态的统一状态——完全停用，由于没有足够用于临时停用的状态，故下发此接口；
     影响：1，组织的上级变更，2，所有组织建模对组织条件控制的筛选；（目前只有组织建模，后续按照此类型的API进行）
     注意：依然不含下级，所以要停用含下的，需要遍历停用；同时不含施加状态的组织本身——冻结/停用？
     * @param paramList
     */
    public static void disable(List<OrgParam> paramList) {
        // Forwards the list to the service's disable call; as noted above, sub-organizations are
        // not included, so callers walk the subtree themselves.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        orgService.disable(paramList);
    }


    /**
     * 按照案例提供组织的页面启用；即解禁，认为更方便一些吧——所以上面命名为停用>_<，所以这种先放出来，统一后续再给吧。
     注意：默认不含下级，所以要启用含下，需要遍历启用；同时不含施加状态的组织本身——冻结/停用？
     * @param paramList
     */
    public static void enable(List<OrgParam> paramList) {
        // Counterpart of disable, forwarded the same way.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        orgService.enable(paramList);
    }

    /**
     * 按照组织冻结统一API
     *
     * @param paramList
     */
    public static void freeze(List<OrgParam> paramList) {
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        // Freeze request forwarded unchanged.
        orgService.freeze(paramList);
    }

    /**
     * 按照组织解冻统一API
     *
     * @param paramList
     */
    public static void unFreeze(List<OrgParam> paramList) {
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        // Unfreeze request forwarded unchanged.
        orgService.unFreeze(paramList);
    }

    /**
     * 给职能组织添加下级组织
     *
     * @param paramList
     */
    public static void addDuty(List<OrgParam> paramList) {
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        // Adds duty sub-organizations through the service; nothing is checked here.
        orgService.addDuty(paramList);
    }

    /**
     * 给组织删除职能组织添加
     *
     * @param paramList
     */
    public static void deleteDuty(List<OrgParam> paramList) {
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        // Removes duty assignments through the service.
        orgService.deleteDuty(paramList);
    }

    /**
     * 组织启用HR用户
     *
     * @param paramList
     */
    public static void enableHR(List<OrgParam> paramList) {
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        // Enables HR users for the listed organizations through the service.
        orgService.enableHR(paramList);
    }

    /**
     * 组织停用HR用户
     *
     * @param paramList
     */
    public static void disableHR(List<OrgParam> paramList) {
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);

        // Disables HR users for the listed organizations through the service.
        orgService.disableHR(paramList);
    }
    
    /**
	 * 根据视图类型和组织ID获取组织的视图ID
	 * 
	 * @param orgViewType
	 *            <code>String</code> 视图类型:01(组织视图)
	 * @param formNumber
	 *            <code>String</code> 组织视图编码
	 * @return orgViewId <code>Long</code> 组织视图ID
	 */
	public static long getOrgViewIdByFormId(String orgViewType, String formNumber) {
		// A blank view type falls back to "01", the organization view named in the doc above,
		// before the service resolves the view id from formNumber.
		if (StringUtils.isBlank(orgViewType)) {
			orgViewType = "01";
		}
		IOrgService orgService = ServiceFactory.getService(IOrgService.class);
		return orgService.getOrgViewIdByFormId(orgViewType, formNumber);
	}
	
	/**
	 * 根据组织和视图，获得该视图结构下组织的直接上级
	 * 
	 * @param viewId
	 *            <code>Long</code> 组织视图ID
	 * @param orgId
	 *            <code>Long</code> 组织id
	 * @param date
	 *            <code>Date</code> 时间，可用0（当前）或者null代替，表示查询当前最新的上级，否则为历史的
	 * @return 父组织id
	 */
	public static Long getOrgSuperior(long viewId, long orgId, Date date){
		// 0 is the value returned when no history row is valid on the date, so callers must treat
		// 0 as "no parent".
		long parentId = 0L;
		if(date == null){
			// A null date is replaced by Utils.getDate(0), which the doc above equates with the
			// current moment, so null and "now" query the same snapshot.
			date = Utils.getDate(0);
		}
		String selectFields = "id,parent";
		QFilter viewFilter = new QFilter("view","=",viewId);
		QFilter parentFilter = new QFilter("org","=",orgId);
		// The row must be valid on the date with both ends inclusive (startdate <= date <=
		// enddate), so a change that takes effect on exactly that date is already picked up.
		QFilter startDateFilter = new QFilter("startdate", "<=", date);
		QFilter endDateFilter = new QFilter("enddate", ">=", date);
		QFilter[] filters = {viewFilter, parentFilter, startDateFilter, endDateFilter};
		DynamicObjectCollection parentOrgCol = QueryServiceHelper.query("bos_org_structure_history", selectFields, filters);
		if(Utils.isListEmpty(parentOrgCol)){
			return parentId;
		} else {
			// When several history rows match, each one overwrites parentId, so the last row
			// returned by the query wins.
			for(DynamicObject parent : parentOrgCol){
				parentId = parent.getLong(PARENT);
			}
		}
		return parentId;
	}

	/**
	 * Both overloads go to the same generic resolver; a Long argument binds to this overload and
	 * every other type binds to the generic one.
	 */
	public static Map<String,Object> getCompanyfromOrg(Long orgID){
		return getCompanyfromOrgCommon(orgID);
	}

	public static <T> Map<String,Object> getCompanyfromOrg(T org){
		return getCompanyfromOrgCommon(org);
	}

	/**
	 * Takes either a numeric id (Long or Integer) or an organization number (String). A number is
	 * resolved through the cached bos_org lookup; any other argument type leaves orgId at 0. The
	 * id is then resolved in pattern-type mode for view "01" with types "1" and "2".
	 */
	private static <T> Map<String,Object> getCompanyfromOrgCommon(T org){
		if(StringUtils.isBlank(org)){
			logger.info("获取所属公司失败：参数为null");
			return new HashMap(0);
		}
		long orgId=0L;
		if (org instanceof Long || org instanceof Integer){
			// Parsing toString also widens an Integer, so 42 becomes 42L without a cast.
			orgId = Long.parseLong(org.toString());
		}else if (org instanceof String){
			QFilter numberFilter = new QFilter(NUMBER, "=", org);
			QFilter filters[] = {numberFilter};

			Map<Object,DynamicObject> orgObjMap = BusinessDataServiceHelper.loadFromCache(EntityID_Bos_Org,"id",filters);
			if(orgObjMap==null || orgObjMap.isEmpty()){
				return new HashMap(0);
			}
			// The cache map is keyed by primary key, so its first key is the org id; if several
			// orgs share the number, the map's iteration order decides which one is used.
			orgId = (Long) orgObjMap.keySet().iterator().next();
		}

		// The result is the org itself when its pattern type is one of the two listed, otherwise
		// its nearest matching ancestor, otherwise an empty map.
		return getBelongToOrgByPatternOrType(true,"01",orgId,"1","2");
	}
	/**
	 * 获取限定层级范围内的下级组织
	 * 
	 * @param orgIds 上级组织ID
	 * @param limitLevel 向下查找的层级数
	 * @param includeCurrent 是否包含本级组织
	 * @return 下级组织ID
	 */
	public static List<Long> getSubOrgLimitLevel(List<Long> orgIds , int limitLevel, boolean includeCurrent){
		// Inputs are added first when includeCurrent is set, even if nothing is found below them.
		// No de-duplication is done, so an input that is also a descendant of another input
		// appears twice.
		List<Long> subOrgIds = new ArrayList<Long>() ;
		if(includeCurrent && orgIds != null){
			subOrgIds.addAll(orgIds);
		}
		// A limitLevel of 0 means no levels below the inputs, so only the optional current ids are
		// returned and no query runs.
		if(Utils.isListEmpty(orgIds) || limitLevel == 0){
			return subOrgIds;
		}
		String selectFields = "id,org,longnumber,level";
		QFilter orgQFilter = new QFilter("org", "in", orgIds);
		// Only the default view of tree type "01" is searched; positions the orgs hold in other
		// views play no part.
		QFilter viewFilter = new QFilter("view.isdefault", "=", true);
		viewFilter.and(new QFilter("view.treetype", "=", "01"));
		QFilter filters[] = {viewFilter, orgQFilter};
		// First pass: read each input's longnumber and level in that view. Inputs that have no row
		// there contribute no descendants.
		DynamicObjectCollection orgCol = QueryServiceHelper.query(entityID_org_structure, selectFields, filters);
		if(Utils.isListEmpty(orgCol)){
			return subOrgIds;
		}
		QFilter subFilter = null;
		for(DynamicObject org : orgCol){
			// Appending "!%" makes the LIKE match strict descendants only: for "A!B" it matches
			// "A!B!C" and "A!B!C!D", but neither "A!B" itself nor a sibling such as "A!BX".
			String longnumber = org.getString("longnumber") + "!" + "%";
			QFilter longnumberFilter = new QFilter("longnumber", "like", longnumber);
			int curLevel = org.getInt("level");
			// Depth cap for each input: an org at level 2 with limitLevel 1 keeps rows with level
			// <= 3, which are its direct children; limitLevel 2 adds the grandchildren.
			longnumberFilter = longnumberFilter.and("level", "<=", curLevel + limitLevel);
			if(subFilter == null){
				subFilter = longnumberFilter;
			} else {
				// The per-input conditions are OR-ed together, so one second query covers every
				// input, each with its own prefix and depth cap.
				subFilter = subFilter.or(longnumberFilter);
			}
		}
		filters = new QFilter[]{viewFilter, subFilter};
		// Second pass: fetch every descendant row in the same default "01" view.
		DynamicObjectCollection subOrgCol = QueryServiceHelper.query(entityID_org_structure, selectFields, filters);
		if(Utils.isListEmpty(subOrgCol)){
			return subOrgIds;
		}
		for (DynamicObject org : subOrgCol) {
			// The org column is collected, not the id of the structure row.
			subOrgIds.add(org.getLong("org"));
		}
		return subOrgIds;
	}
	
    public static QFilter getBizOrgFilter(String orgViewType) {
    	// The filter is built entirely by the service from the view type; nothing is added here.
    	IOrgService orgService = ServiceFactory.getService(IOrgService.class);
    	return orgService.getBizOrgFilter(orgViewType);
    }
    
    /**
     * 获取组织单元（业务组织）
     * 
     * @return 业务组织列表
     */
    public static List<Map<String, String>> getOrgBizList() {
		// isbasetype is compared with the string "1". The result lists each matching business type
		// as a map with a single entry from fnumber to fname.
		QFilter f1 = new QFilter("isbasetype", "=", "1");
    	Map<Object,DynamicObject> orgBizMap =
    			    BusinessDataServiceHelper.loadFromCache("bos_org_biz", "id,fnumber,fname", new QFilter[]{f1}, null);
    	if(orgBizMap == null || orgBizMap.isEmpty()){
    		return new ArrayList(0);
    	}
    	List<Map<String, String>> lstBizs = new ArrayList<>(orgBizMap.size());
    	
		for (DynamicObject orgBiz : orgBizMap.values()) {
			String sBizNumber = orgBiz.getString("fnumber");
			String sBizName = orgBiz.getString("fname");
			// Each element is its own one-entry map, so a reader takes its single key as the
			// number and that key's value as the name.
			Map<String, String> mpBiz = new HashMap<>();
			mpBiz.put(sBizNumber, sBizName);
			
			lstBizs.add(mpBiz);
		}
		
		return lstBizs;
    }
    
    public static List<Map<String, String>> getOrgBizSelectorList() {
		// Same shape as getOrgBizList, but limited to types that are enabled and visiable, and
		// ordered by fnumber.
		QFilter isbasetypeFilter = new QFilter("isbasetype", "=", "1");
		QFilter enableFilter = new QFilter("enable", "=", true);
		QFilter visiableFilter = new QFilter("visiable", "=", true);
    	QFilter[] filters = {isbasetypeFilter, enableFilter, visiableFilter};
    	Map<Object,DynamicObject> orgBizMap =
    			    BusinessDataServiceHelper.loadFromCache("bos_org_biz", "id,fnumber,fname", filters, "fnumber");
    	if(orgBizMap == null || orgBizMap.isEmpty()){
    		return new ArrayList<Map<String, String>>(0);
    	}
    	List<Map<String, String>> lstBizs = new ArrayList<Map<String, String>>(orgBizMap.size());
    	
		for (DynamicObject orgBiz : orgBizMap.values()) {
			String sBizNumber = orgBiz.getString("fnumber");
			String sBizName = orgBiz.getString("fname");
			Map<String, String> mpBiz = new HashMap<String, String>(1);
			mpBiz.put(sBizNumber, sBizName);
			
			lstBizs.add(mpBiz);
		}
		
		return lstBizs;
    }

	public static Map<String, Object> getOrgbyYzjorgId(String yzjorgId){
        Map<String, Object> mpErpOrg = new HashMap<>();

        // Looks up bos_org by fyzjorgid. Only the first matching row is copied, and an unknown id
        // gives an empty map rather than null.
        QFilter f1 = new QFilter("fyzjorgid", "=", yzjorgId);
        ORM ormOrg = ORM.create();
        // try-with-resources closes the DataSet even when reading a row throws.
        try (DataSet ds = ormOrg.queryDataSet(OrgUnitServiceHelper.class.getName(), EntityID_Bos_Org, "id,number,name", new QFilter[] { f1 });) {
            Iterator<Row> iter = ds.iterator();
            if (iter.hasNext()) {
                Row row = iter.next();

                // The keys id, number and name are copied straight from the row values, untyped.
                mpErpOrg.put("id", row.get("id"));
                mpErpOrg.put("number", row.get("number"));
                mpErpOrg.put("name", row.get("name"));
            }
        }

        
        return mpErpOrg;
	}

	/**
	 * 根据被选择的组织查找上级组织
	 * @param orgFunction，查询的组织类型, orgId
	 * @return 上级组织ID
	 */
	public static List<Long> getSuperiorOrgs(String orgFunction, long orgId) {
		List<Long> lstOrgs = new ArrayList<>();
		// An id of 0 is treated as "no org" and returns an empty list before any query runs.
		if (orgId == 0) {
			return lstOrgs;
		}
		return getSuperiorOrgs(orgFunction, Collections.singletonList(orgId));
	}

	public static List<Long> getAllSuperiorOrgs(String orgFunction, long orgId) {
	    // Forwarded to the service, which returns the whole superior chain rather than only direct
	    // parents.
	    return getOrgService().getAllSuperiorOrgs(orgFunction, orgId);
	}

	/**
	 * 根据被选择的组织查找上级组织
	 * @param orgFunction，查询的组织类型
	 * @param orgIds 下级组织ID集合
	 * @return 上级组织id
	 */
	public static List<Long> getSuperiorOrgs(String orgFunction, List<Long> orgIds) {
		List<Long> lstOrgs = new ArrayList<>();
		// A null or empty input list returns an empty list without querying.
		if (orgIds == null || orgIds.isEmpty()) {
			return lstOrgs;
		}
		// A blank value defaults to "01". It is then matched against view.number, so orgFunction
		// acts as a view number here.
		if (StringUtils.isBlank(orgFunction)) {
			orgFunction = "01";
		}
		QFilter f2 = new QFilter(VIEW_NUMBER, "=", orgFunction);
		QFilter f3 = new QFilter("org", "in", orgIds);

		ORM ormOV = ORM.create();
		// Each structure row adds one parent: siblings that share a parent add it twice, and
		// several rows for the same org add each of their parents. The order follows the DataSet.
		try (DataSet ds = ormOV.queryDataSet(OrgServiceHelper.class.getName(), entityID_org_structure, "parent", new QFilter[] { f2, f3 });) {
			Iterator<Row> iter = ds.iterator();

			while (iter.hasNext()) {
				Row row = iter.next();
				lstOrgs.add(row.getLong(PARENT));
			}
		}

		return lstOrgs;

	}

	/**
	 * 根据组织ID获取组织及其下面所有子组织
	 * 
	 * @param curOrgId 组织可用ID
	 * @param projectId 组织形态Id
	 * @param IsIncludeAllSub 是否包含当前组织下所有子组织结构 true 包含 false 不包含
	 * 
	 * @return 结果集
	 */
	public static List<Long> getOrgSubMainDataList(Long curOrgId, Long projectId, boolean IsIncludeAllSub) {
		List<Long> filter = null;
		ORM ormOV = ORM.create();
		QFilter filterMain = null;
		// When IsIncludeAllSub is false, only rows whose parent is curOrgId are read. When it is
		// true, no parent filter is built and that slot in the filter array stays null.
		if (!IsIncludeAllSub) {
			filterMain = new QFilter(PARENT, "=", curOrgId);
		}
		QFilter filterView = new QFilter("view", "=", projectId);
		// The isctrlunit = false condition applies in both modes and leaves control-unit rows out.
		QFilter filterIsCtrlUnit = new QFilter("isctrlunit", "=", Boolean.FALSE);
		try (DataSet ds = ormOV.queryDataSet(OrgServiceHelper.class.getName(), entityID_org_structure, "org.id",
				new QFilter[] { filterMain, filterView, filterIsCtrlUnit })) {
			filter = new ArrayList<Long>();
			Iterator<Row> iter = ds.iterator();
			while (iter.hasNext()) {
				Row row = iter.next();
				// Rows with a null org.id are skipped rather than passed to getLong.
				if (row.get(ORG_ID) != null) {
					filter.add(row.getLong(ORG_ID));
				}
			}
		}
		return filter;
	}

	/**
	 * 删除组织
	 * @param orgViewID 组织形态Id
	 * @param orgID 组织Id
	 * @return
	 */
	@Deprecated
	public static Map<String, Object> deleteViewOrg(Long orgViewID, Long orgID) {
		Map<String, Object> result = new HashMap<>();

		QFilter fftreetype = new QFilter("view", "=", orgViewID);
		QFilter ffparentid = new QFilter(PARENT, "=", orgID);
		QFilter qFilters[] = { fftreetype, ffparentid };
		// Refuses the delete when any structure row in this view names orgID as its parent. The
		// message is localized through ResManager under key OrgUnitServiceHelper_0.
		Boolean isHasSubOrg = QueryServiceHelper.exists(entityID_org_structure, qFilters);
		if (isHasSubOrg) {
			String msg = ResManager.loadKDString("被删除的组织有下级，不允许删除。", "OrgUnitServiceHelper_0",BOS_SERVICEHELPER, new Object[0]);
			// The result map always carries "result" (a Boolean) and "message" (localized text),
			// on refusal and on success alike.
			result.put("result", Boolean.FALSE);
			result.put("message", msg);
			return result;
		}

		QFilter fOrgID = new QFilter("org", "=", orgID);
		qFilters = new QFilter[] { fftreetype, fOrgID };
		// The delete filter names only this view and this org, so the call targets that single
		// structure placement.
		DeleteServiceHelper.delete(entityID_org_structure, qFilters);

        String msg = ResManager.loadKDString("删除成功。","OrgUnitServiceHelper_1",BOS_SERVICEHELPER, new Object[0]);
		result.put("result", Boolean.TRUE);
		result.put("message", msg);

		return result;
	}

	/*
	 * 获取组织的下级组织
	 * */
	public static List<Long> getAllSubordinateOrgs(Long viewType, List<Long> orgIds, boolean bIncludeCurOrg) {
        // Forwarded to the service; this overload takes the view as a Long, while the overload
        // below takes a view schema number.
        return getOrgService().getAllSubordinateOrgs(viewType,orgIds,bIncludeCurOrg);
	}

	public static List<Long> getAllOrgByViewId(long viewId, boolean isIncludeDisable){

	    // The service decides whether disabled orgs are included, based on isIncludeDisable.
	    return getOrgService().getAllOrgByViewId(viewId,isIncludeDisable);
    }
    public static List<Long> getAllOrgByViewNumber(String viewSchemaNumber, boolean isIncludeDisable){

	    // Same as the id variant, but the view is identified by its schema number.
	    return getOrgService().getAllOrgByViewNumber(viewSchemaNumber,isIncludeDisable);
    }
	
	public static List<Long> getAllSubordinateOrgs(String viewSchemaNumber, List<Long> orgIds, boolean isIncludeCurOrg){
        // String-keyed overload of getAllSubordinateOrgs, forwarded the same way.
        return getOrgService().getAllSubordinateOrgs(viewSchemaNumber,orgIds,isIncludeCurOrg);
    }

	/**
     * 获取环境授权组织管控类型
     * 
     * @return int 管控类型
     */
	public static int getOrgmanageMode() {

		// The manage mode comes from the license service, not from IOrgService.
		return LicenseServiceHelper.getModeType();
	}


    /**
     * 获取当前环境下对应版本信息平台RootId
     * @return
     */
    public static long getRootOrgId() {
    	IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        // The root id is resolved by the service on every call; nothing is cached here.
        return orgService.getRootOrgId();
    }

    /**
     * 获取上级组织
     * @param orgId 组织id
     * @param userId 用户
     * @param queryType 返回那些组织类型的上级组织 (ALL: PERM: ASSIGN:)
     * @param resultList 筛选组织结果
     * @return 上级组织集合
     */
    public static String getOrg(long orgId, long userId, OrgQueryType queryType, List<Long> resultList){
    	IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        // resultList is handed to the service as is, and the String returned comes from the
        // service.
        return orgService.getOrg(orgId,userId,queryType,resultList);
    }

    public static long getViewIdByType(String orgViewType){
        // A blank type returns 0 without a query; 0 is also returned when no default view of that
        // type exists.
        if (StringUtils.isBlank(orgViewType)) {
            return 0;
        }
        QFilter sysFilter = new QFilter("isdefault", "=", Boolean.TRUE);
        QFilter typeFilter = new QFilter("treetype", "=", orgViewType);
        QFilter filters[] = {sysFilter, typeFilter};
        // Only the default (isdefault) view schema of the tree type is considered, and
        // loadSingleFromCache yields at most one object.
        DynamicObject viewObj = BusinessDataServiceHelper.loadSingleFromCache("bos_org_viewschema", "id", filters);
        if(viewObj == null){
            return 0;
        }
        return viewObj.getLong("id");
    }
	
	/**
	 * 根据组织ID获取组织信息字段
	 * @param orgId 组织ID
	 * @param propertyNameList 字段名称列表
	 * @return 字段列表
	 */
	public static Map<String, Object> getOrgProperty(long orgId, List<String> propertyNameList){
		// An id of 0 or an empty name list returns an empty map without a query.
		if(orgId == 0 || Utils.isListEmpty(propertyNameList)){
			return new HashMap<>(0);
		}
		
		StringBuilder selectProperties = new StringBuilder();
		boolean isFirstProperty = true;
		int proCount = propertyNameList.size();
		List<String> noRepeatList = new ArrayList<String>(proCount);
		// Builds a comma-separated list of distinct non-blank names in first-seen order; for
		// example, ["name", "", "name", "number"] selects "name,number".
		for(String propertyName : propertyNameList){
			if(StringUtils.isBlank(propertyName) || noRepeatList.contains(propertyName)){
				continue;
			}
			if(isFirstProperty){
				isFirstProperty = false;
			} else {
				selectProperties.append(',');
			}
			noRepeatList.add(propertyName);
			selectProperties.append(propertyName);
		}
		// Every name was blank, so there is nothing to select.
		if(StringUtils.isBlank(selectProperties)){
			return new HashMap<>(0);
		}
		
		QFilter idFilter = new QFilter("id", "=", orgId);
		QFilter filters[] = {idFilter};
		DynamicObject orgObj = BusinessDataServiceHelper.loadSingleFromCache(EntityID_Bos_Org, selectProperties.toString(), filters);
		if(orgObj == null){
			return new HashMap<>(0);
		}
		// The result carries the requested id under "id" plus one entry per distinct name; a
		// capacity of proCount + 1 leaves room for the id.
		Map<String, Object> propertyMap = new HashMap(proCount + 1);
		propertyMap.put("id", orgId);
		for(String propertyName : noRepeatList){
			propertyMap.put(propertyName, orgObj.get(propertyName));
		}
		return propertyMap;
	}

	/**
	 * 获取部门对象的业务组织字段名称
	 * @param orgViewType 组织形态类型
	 * @return
	 */
	public static String getBizOrgPropertyName(String orgViewType) {
		IOrgService orgService = ServiceFactory.getService(IOrgService.class);
		// The service maps the view type to the property name; this helper only forwards the call.
		return orgService.getBizOrgPropertyName(orgViewType);
	}

    public static Map<String,Object> getTreeRootNodeMapById(OrgTreeParam param){
    	IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        // Raw map form of the root node; getTreeRootNodeById converts it to a TreeNode.
        return orgService.getTreeRootNodeMapById(param);
    }

    /**
     * 根据树根节点参数获取树的根节点
     * @param param 树根节点查询参数
     * @see OrgTreeParam
     * @return 树的根节点
     */
	public static TreeNode getTreeRootNodeById(OrgTreeParam param){
		// A null map from the service means there is no root, and null is returned.
		Map<String,Object> rootNodeMap = getTreeRootNodeMapById(param);
		if(rootNodeMap == null){
			return null;
		}
		TreeNode rootTreeNode = new TreeNode();
		// String.valueOf turns a missing key into the text "null" rather than null, so an absent
		// parentid reads as "null".
		rootTreeNode.setId(String.valueOf(rootNodeMap.get("id")));
		rootTreeNode.setParentid(String.valueOf(rootNodeMap.get("parentid")));
		rootTreeNode.setText(String.valueOf(rootNodeMap.get("text")));
		rootTreeNode.setLongNumber(String.valueOf(rootNodeMap.get("longnumber")));
		// 根据是否为叶子节点来设置是否有下级
		Object isLeaf = rootNodeMap.get("isleaf");
		// null children marks a leaf, and an empty list marks a node that has children with none
		// attached yet. A missing isleaf value counts as a leaf.
		if(isLeaf == null || (Boolean)isLeaf){
			rootTreeNode.setChildren(null);
		} else {
			rootTreeNode.setChildren(new ArrayList<>(0));
		}
		// The root is always returned in the opened state.
		rootTreeNode.setIsOpened(true);
		return rootTreeNode;
	}

    public static List<Map<String,Object>> getTreeChildrenMap(OrgTreeParam param){
    	IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        // Raw map form of the child rows; getTreeChildren converts them into TreeNodes.
        return orgService.getTreeChildrenMap(param);
    }

    /**
     * 根据最小层级以及最大层级获取指定层级区间的树结构中的数据
     * @param param 树查询参数
     * @see OrgTreeParam
     * @return 树结构中指定层级区间的数据
     */
	public static List<TreeNode> getTreeChildren(OrgTreeParam param){
		List<Map<String,Object>> childrenMapList = getTreeChildrenMap(param);
		// A null or empty result from the service becomes an empty list, never null.
		if(Utils.isListEmpty(childrenMapList)){
			return new ArrayList<>(0);
		}
		int count = childrenMapList.size();
		List<TreeNode> treeNodeList = new ArrayList<>(count);
		// 如果是需要构建层级结构的，需要记录整个树的结构,防止因为最小层级没有拉平子节点，导致父子结构缺失
		Map<String, TreeNode> allNodeMap = new HashMap<>(count);
		// A null build type or FILL_HIDDEN_PARENT_DIRECT returns a flat list with leaf markers.
		// Any other type nests each node under a parent that appeared earlier in the list.
		boolean isFindDirectNode = false;
		if(param.getTreeBuildType() == null
				|| OrgTreeBuildType.FILL_HIDDEN_PARENT_DIRECT.equals(param.getTreeBuildType())){
			isFindDirectNode = true;
		}
		for(Map<String,Object> nodeMap : childrenMapList){
			String id = String.valueOf(nodeMap.get("id"));
			String parentId = String.valueOf(nodeMap.get("parentid"));
			TreeNode treeNode = new TreeNode();
			// Every node is registered before the mode check, so later rows can find it as their
			// parent in nested mode.
			allNodeMap.put(id, treeNode);
			treeNode.setId(id);
			treeNode.setParentid(parentId);
			treeNode.setText(String.valueOf(nodeMap.get("text")));
			treeNode.setLongNumber(String.valueOf(nodeMap.get("longnumber")));
			if(isFindDirectNode){
				Object isLeaf = nodeMap.get("isleaf");
				if(isLeaf == null || (Boolean)isLeaf){
					treeNode.setChildren(null);
				} else {
					treeNode.setChildren(new ArrayList<>(0));
				}
				treeNodeList.add(treeNode);
				continue;
			}
			// Nesting depends on row order: a child is attached only if its parent came earlier,
			// otherwise it goes to the top level. For example, rows 1 (parent 0), 2 (parent 1), 3
			// (parent 2) give one top node 1 → 2 → 3; if row 3 came before row 2, node 3 would be
			// top level.
			TreeNode parentNode = allNodeMap.get(parentId);
			// 父节点未树拉平的时候最外层的节点
			if(parentNode == null){
				treeNodeList.add(treeNode);
				continue;
			}
			List<TreeNode> children = parentNode.getChildren();
			// The children list is created when the first child arrives; in nested mode, nodes
			// that get no children keep null.
			if(children == null){
				children = new ArrayList<>();
			}
			children.add(treeNode);
			parentNode.setChildren(children);
		}
		return treeNodeList;
	}
	public static List<Long> getAdminOrgRelation(List<Long> orgIds, boolean isReturnAdminOrg) {
		IOrgService orgService = ServiceFactory.getService(IOrgService.class);
		// isReturnAdminOrg chooses the direction of the relation lookup; getCompanyByAdminOrg
		// passes false to get the related non-admin orgs.
		return orgService.getAdminOrgRelation(orgIds,isReturnAdminOrg);
	}

	public static List<Long> getAuthorizedAdminOrg() {
		IOrgService orgService = ServiceFactory.getService(IOrgService.class);
		// The service decides which admin orgs count as authorized.
		return orgService.getAuthorizedAdminOrg();
	}
    /**
     * 根据组织类型获取默认组织关系
     * @param param 查询默认组织参数
     * @see OrgRelationParam
     * @return 默认组织关系id
     */
	public static long getDefaultOrgRelation(OrgRelationParam param){
		IOrgService orgService = ServiceFactory.getService(IOrgService.class);
		// All of the relation settings travel in param; the service returns the relation id.
		return orgService.getDefaultOrgRelation(param);
	}
    
	/**
	 * 根据运营组织获取所属的工商主体
	 * @param 
	 * @return
	 */
	public static Map<String, Object> getCompanyByOrg(Long orgId){
		// Defaults to business-unit rows only, with the upward search enabled.
		return getCompanyByOrg(orgId,Boolean.TRUE,Boolean.TRUE);
	}
	
	/**
	 * 根据运营组织获取所属的工商主体
	 * @param orgId 运营组织ID
	 * @param isBizUnit 是否为业务单元
	 * @param isSerrchUpward 是否向上查找 当前组织不存在的情况 true 向上查找 false 不向上查找
	 * @return 所属公司信息（ID,编码，名称）
	 */
	public static Map<String, Object> getCompanyByOrg(Long orgId,Boolean isBizUnit,Boolean isSerrchUpward){
		Map<String,Object> mpCompany = new HashMap<String,Object>(3);
		// A null or 0 id is logged and returns the empty map; the map is never null.
		if(orgId == null || orgId.longValue() == 0L){
			logger.info("获取所属公司失败：参数为null");
			return mpCompany;
		}
		logger.info("获取所属公司参数为："+orgId);
		String selectFields = "org,org.number,org.name,org.orgpattern.patterntype,longnumber,isbizunit";
		QFilter treeTypeFilter = new QFilter("view.treetype", "=", "10");
		QFilter isDefaultViewFilter = new QFilter("view.isdefault", "=", Boolean.TRUE);
		QFilter isbizunitFilter = null;
		// isBizUnit is unboxed here and again below, so it must not be null. When true, only
		// structure rows flagged isbizunit can match.
		if(isBizUnit){
			isbizunitFilter = new QFilter("isbizunit", "=", Boolean.TRUE);
		}
		QFilter orgFilter = new QFilter("org", "=", orgId);
		QFilter[] filters = null;
		if(isBizUnit){
			filters = new QFilter[]{treeTypeFilter,isDefaultViewFilter,orgFilter,isbizunitFilter};
		}else{
			filters = new QFilter[]{treeTypeFilter,isDefaultViewFilter,orgFilter};
		}
		
		// First lookup: the org's own row in the default view of tree type "10", with the
		// isbizunit filter included only when requested.
		DynamicObject orgInfo = QueryServiceHelper.queryOne("bos_org_structure", selectFields, filters);
		if(orgInfo != null){
			// The result keys are id, number and name of the org that was found.
			mpCompany.put("id",orgInfo.get("org"));
			mpCompany.put("number",orgInfo.get("org.number"));
			mpCompany.put("name",orgInfo.get("org.name"));
			logger.info("当前组织不存在："+mpCompany);
			return mpCompany;
		}else{
			//查询当前组织是否在15组织树下
			if(!isSerrchUpward) return mpCompany;
			selectFields = "org,org.number,org.name,org.orgpattern.patterntype,longnumber,parent";
			// Fallback: find the same org in the default view of tree type "15" and read its
			// parent there.
			treeTypeFilter = new QFilter("view.treetype", "=", "15");
			isDefaultViewFilter = new QFilter("view.isdefault", "=", Boolean.TRUE);
			orgFilter = new QFilter("org", "=", orgId);
			filters = new QFilter[]{treeTypeFilter,isDefaultViewFilter,orgFilter};
			orgInfo = QueryServiceHelper.queryOne("bos_org_structure", selectFields, filters);
			if(orgInfo != null){
				Long parentOrgId = null;
				Object parentOrg = orgInfo.get("parent");
				// The parent may come back as a Long or as a DynamicObject whose primary key is
				// the id. A value of 0 or null means there is no parent, which ends the search
				// with an empty map.
				if(parentOrg != null && !parentOrg.equals(0L)){
					if(parentOrg instanceof Long){
						parentOrgId = (Long)parentOrg;
					}else if(parentOrg instanceof DynamicObject){
						parentOrgId = (Long)((DynamicObject)parentOrg).getPkValue();
					}
				}else{
					return mpCompany;
				}
				// Recurses on the parent with both flags unchanged, so the search climbs the "15"
				// tree until a "10" match is found or a node without a parent is reached. A parent
				// of any other type leaves parentOrgId null, and the next call returns an empty
				// map for it.
				return getCompanyByOrg(parentOrgId,isBizUnit,isSerrchUpward);
			}else{
				return mpCompany;
			}
		}
	}
	
	

	/**
	 * 根据行政组织获取运营组织信息
	 * @param adminOrgId
	 * @return
	 */
	public static Map<String, Object> getCompanyByAdminOrg(Long adminOrgId){
		// Defaults to not restricting the match to business units.
		return getCompanyByAdminOrg(adminOrgId,Boolean.FALSE);
	}
	
	/**
	 * 根据行政组织获取运营组织信息
	 * @param adminOrgId 行政组织ID
	 * @param isBizUnit 是否为业务单元
	 * @return 
	 */
	public static Map<String, Object> getCompanyByAdminOrg(Long adminOrgId,Boolean isBizUnit){
		Map<String,Object> mpCompany = new HashMap<String,Object>(3);
		if(adminOrgId == null || adminOrgId.longValue() == 0L){
			logger.info("获取所属公司失败：参数为null");
			return mpCompany;
		}
		logger.info("获取所属公司参数为："+adminOrgId);
		
		List<Long> adminOrgList = new ArrayList<Long>();
		adminOrgList.add(adminOrgId);
		boolean isReturnAdminOrg = false;
		// Step 1: map the admin org to its related orgs (isReturnAdminOrg false), then try each
		// one in order without the upward search; the first non-empty answer wins.
		List<Long> bizOrgList = OrgUnitServiceHelper.getAdminOrgRelation(adminOrgList,isReturnAdminOrg);
		if(bizOrgList != null && bizOrgList.size()>0){
			for (Long bizOrgId : bizOrgList) {
				mpCompany = getCompanyByOrg(bizOrgId,isBizUnit,Boolean.FALSE);
				if(mpCompany != null && mpCompany.size()>0){
					return mpCompany;
				}
			}
		}
		
		// Step 2: no related org matched, so look for the admin org itself in the "10" tree,
		// climbing its "01" superiors one level at a time.
		String selectFields = "org,org.number,org.name,org.orgpattern.patterntype,longnumber,isbizunit";
		QFilter treeTypeFilter = new QFilter("view.treetype", "=", "10");
		QFilter isDefaultViewFilter = new QFilter("view.isdefault", "=", Boolean.TRUE);
		QFilter isbizunitFilter = null;
		if(isBizUnit){
			isbizunitFilter = new QFilter("isbizunit", "=", Boolean.TRUE);
		}
		QFilter orgFilter = null;
		QFilter[] filters = null;
		DynamicObject orgInfo = null;
		String orgFunction = "01";
		
		// mpCompany is always empty here, because non-empty answers returned earlier, so the loop
		// runs until a match returns or no parent is left.
		while(mpCompany == null || mpCompany.size() == 0){//查询上级组织，直到查询到为止
			orgFilter = new QFilter("org", "=", adminOrgId);
			if(isBizUnit){
				filters = new QFilter[]{treeTypeFilter,isDefaultViewFilter,orgFilter,isbizunitFilter};
			}else{
				filters = new QFilter[]{treeTypeFilter,isDefaultViewFilter,orgFilter};
			}
			orgInfo = QueryServiceHelper.queryOne("bos_org_structure", selectFields, filters);
			if(orgInfo != null){
				if(mpCompany == null) mpCompany = new HashMap<String,Object>(3);
				mpCompany.put("id",orgInfo.get("org"));
				mpCompany.put("number",orgInfo.get("org.number"));
				mpCompany.put("name",orgInfo.get("org.name"));
				logger.info("当前组织不存在："+mpCompany);
				return mpCompany;
			}else{
				// Only the first parent from getSuperiorOrgs is used. If the id reaches 0,
				// getSuperiorOrgs returns an empty list, which also ends the loop.
				List<Long> parents = getSuperiorOrgs(orgFunction, adminOrgId.longValue());
				if(parents == null || parents.size() == 0){
					break;
				}else{
					adminOrgId = parents.get(0);
				}
			}
		}
        // Reached only after the climb has run out of parents, so the map is empty.
        return mpCompany;
	}

    /**
     * 单个组织上级变更
     * @param viewId 组织形态
     * @param orgId 组织
     * @param oldParentId 原上级
     * @param newParentId 新上级
     */
	public static void move(long viewId, long orgId, long oldParentId, long newParentId) {
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        // Both the old and the new parent are passed; the move itself, and any check of
        // oldParentId, happens in the service.
        orgService.move(viewId,orgId,oldParentId,newParentId);
    }

    /**
     * 获取某一组织树下的所有组织
     * @param viewSchemaNumber
     * @return 组织ID列表
     */
	public static List<Long> getAllOrg(String viewSchemaNumber){
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        // The service returns every org of the named view schema.
        return orgService.getAllOrg(viewSchemaNumber);
    }
    /**
     * 判断是否为分布式部署功能
     *
     */
    public static boolean isDistributedDepartment() {
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        // The answer comes from the service on every call.
        return orgService.isDistributedDepartment();
    }

    public static boolean checkOrgFunction(Long orgID, String orgFunction) {
        List<Long> orgIds = new ArrayList<>(1);
        orgIds.add(orgID);
        // Checks a single id through filterOrgDuty, returning true only if the id is among those
        // the service returns.
        return filterOrgDuty(orgIds, orgFunction).contains(orgID);
    }

    public static boolean isParentOrg(String viewNumber, long parentId, long orgId) {
        // The view is matched by view.number. parentId's own longnumber is read first, and the
        // method returns false if parentId has no row in that view.
        QFilter viewFilter = new QFilter(VIEW_NUMBER, "=", viewNumber);
        QFilter parentFilter = new QFilter("org", "=", parentId);
        QFilter[] filters = new QFilter[]{viewFilter, parentFilter};
        try (DataSet ds = QueryServiceHelper.queryDataSet(" kd.bos.org.OrgOperationServicePlugIn.isParent", entityID_org_structure, "longnumber", filters, "");) {
            if (!ds.hasNext()) {
                return false;
            }
            Row row = ds.next();
            // Same strict-descendant pattern as getSubOrgLimitLevel but with no depth cap: true
            // for a child or any deeper descendant, false when orgId equals parentId.
            QFilter parentLongnumberFilter = new QFilter("longnumber", "like", row.getString("longnumber") + "!" + "%");
            QFilter orgFilter = new QFilter("org", "=", orgId);
            QFilter[] qFilters = new QFilter[]{viewFilter, parentLongnumberFilter, orgFilter};
            return QueryServiceHelper.exists(entityID_org_structure, qFilters);
        }
    }

    public static List<Long> filterOrgDuty(List<Long> orgIds, String orgViewNumber) {
    	IOrgService orgService = ServiceFactory.getService(IOrgService.class);
    	// The service returns the subset of orgIds that belong to the given view.
    	return orgService.filterOrgDuty(orgIds, orgViewNumber);
    }

    public static List<Long> getOrgByLevel(String orgViewNumber, int  level, boolean includeDisable, boolean includeFreeze) {
    	IOrgService orgService = ServiceFactory.getService(IOrgService.class);
    	// level, includeDisable and includeFreeze are forwarded as is to the service.
    	return orgService.getOrgByLevel(orgViewNumber, level, includeDisable, includeFreeze);
    }

    /**
     * 根据toOrgId返回指定组织fromOrgType的组织<br/>
     * 如果toOrgType为空或01(组织)：返回toOrgId及其所有上级组织id<br/>
     * 如果toOrgType为非01的其它组织类型：返回toOrgId及其所有上级组织的业务关系组织的fromOrgType组织的id
     * @param toOrgType 指定组织的类型
     * @param toOrgId 根据该组织向上进行查询
     * @param fromOrgType 要返回的组织类型，如果为空或01(组织)则不查询业务关系
     * @return 不能为null
     */
    public static List<Long> getFromOrgs(String toOrgType, Long toOrgId, String fromOrgType) {
    	boolean isIncludeToOrgSelf = true;
    	// With fromOrgType "01", the to-org itself is excluded; any other value, including null,
    	// includes it.
    	if ("01".equals(fromOrgType)) {
    		isIncludeToOrgSelf = false;
    	}
    	return getFromOrgs(toOrgType, toOrgId, fromOrgType, isIncludeToOrgSelf);
    }

    /**
     * <pre>
     * 查询fromOrgType类型组织fromOrgId，可以是指定组织toOrgId，也可以是指定组织的所有上级组织
     * 主要查询fromOrgType类型组织，如果toOrgType为行政组织，则严格按照fromOrgId向上查找
     * 例如：从法人向上查找行政，返回的是法人组织下包含的行政一级组织，
     * 比如法人A可能关联了行政a和b，假设a,b下面各有一个行政中心c和d，则查询a,b,c,d四个行政组织
     * 但是如果给定的toOrgType为法人，则不同，例如如果c为行政A一级组织，则向上查询到A，不再往上查找，即使A隶属于B
     * </pre>
     * @param fromOrgType 指定的组织类型
     * @param fromOrgId 根据该组织向上进行查询
     * @param toOrgType 要返回的组织类型
     * @return 不能为null
     */
    public static Long getToOrg(String fromOrgType, String toOrgType, Long fromOrgId) {
    	boolean isIncludeFromOrgSelf = true;
    	// Same rule as in getFromOrgs: a toOrgType of "01" excludes the starting org, and every
    	// other value includes it.
    	if ("01".equals(toOrgType)) {
    		isIncludeFromOrgSelf = false;
    	}
    	return getToOrg(fromOrgType, toOrgType, fromOrgId, isIncludeFromOrgSelf);
    }

    /**
     * 查询toOrgType的有业务关系的所有组织<br/>
     *     fromOrgType：起始树，toOrgType：目标树，fromOrgId：起始组织
     *     <p>
     *     例如：fromOrgType：组织，toOrgType：财务，fromOrgId：3
     *     表示查询组织（行政/法人/公司）的id为3的所有上级财务组织
     *     查询3该组织向上查询所有关联的财务组织
     *     <p/>
     * @param fromOrgType 创建组织关系者的类型（下级）
     * @param toOrgType 被创建组织关系者的类型（上级）
     * @param fromOrgId 创建关系时的H组织 （直接上级）
     * @return 上级toOrg
     */
    public static List<Long> getAllToOrg(String fromOrgType, String toOrgType, Long fromOrgId) {
        boolean isIncludeFromOrgSelf = true;
        // Same self-inclusion rule as getToOrg, applied to the list-returning variant.
        if ("01".equals(toOrgType)) {
            isIncludeFromOrgSelf = false;
        }
        return getAllToOrg(fromOrgType, toOrgType, fromOrgId, isIncludeFromOrgSelf);
    }
    
    /**
	 * 根据toOrgId返回指定组织fromOrgType的组织<br/>
     * 
     * 除行政组织外，fromOrgType三者分别返回指定组织的相等或上级关系组织下的上级指定组织<br/>
     * 行政组织返回包括组织自身
     * 
	 * @param toOrgType 指定组织的类型
	 * @param toOrgId 根据该组织向上进行查询
	 * @param fromOrgType 要返回的组织类型，如果为空或01(组织)则不查询业务关系
	 * @param isIncludeToOrgSelf  除行政组织外，其他是否包含指定组织的同级关系组织
	 * @return 不能为null
	 */
    public static List<Long> getFromOrgs(String toOrgType, Long toOrgId, String fromOrgType, boolean isIncludeToOrgSelf) {
    	// Explicit-flag form; all of the relation walking happens in the service.
    	return getOrgService().getFromOrgs(toOrgType, toOrgId, fromOrgType, isIncludeToOrgSelf);
    }
    
	/**
	 * <pre>
	 * 查询fromOrgType类型组织fromOrgId，可以是指定组织toOrgId，也可以是指定组织的所有上级组织
	 * 主要查询fromOrgType类型组织，如果toOrgType为行政组织，则严格按照fromOrgId向上查找
	 * 例如：从法人向上查找行政，返回的是法人组织下包含的行政一级组织，
	 * 比如法人A可能关联了行政a和b，假设a,b下面各有一个行政中心c和d，则查询a,b,c,d四个行政组织
	 * 但是如果给定的toOrgType为法人，则不同，例如如果c为行政A一级组织，则向上查询到A，不再往上查找，即使A隶属于B
	 * </pre>
	 * @param fromOrgType 指定的组织类型
	 * @param fromOrgId 根据该组织向上进行查询
	 * @param toOrgType 要返回的组织类型
	 * @param isIncludeFromOrgSelf 是否包含fromOrgId本身，当toOrgType的组织能否直接管理groupId对应的组织，且不包含本级组织
	 * 包含本级组织，指的是如果当前组织和目标组织有业务关系，直接将当前组织返回即可
	 * @return 不能为null
	 */
    public static Long getToOrg(String fromOrgType, String toOrgType, Long fromOrgId, boolean isIncludeFromOrgSelf) {
        // Explicit-flag form; the service returns the single matching org id.
        return getOrgService().getToOrg(fromOrgType, toOrgType, fromOrgId, isIncludeFromOrgSelf);
    }
    
	/**
	 * 查询toOrgType的有业务关系的所有组织<br/>
     *     fromOrgType：起始树，toOrgType：目标树，fromOrgId：起始组织
	 *     <p>
	 *     例如：fromOrgType：组织，toOrgType：财务，fromOrgId：3
	 *     表示查询组织（行政/法人/公司）的id为3的所有上级财务组织
	 *     查询3该组织向上查询所有关联的财务组织
	 *     <p/>
	 * @param fromOrgType 创建组织关系者的类型（下级）
	 * @param toOrgType 被创建组织关系者的类型（上级）
	 * @param fromOrgId 创建关系时的H组织 （直接上级）
	 * @param isIncludeFromOrgSelf  参数：false时，=【fromorg(声明时添加的上级table) != pid(传进来的id) 】
     *                              参数：true时，不判断
	 * @return fromOrg其关联的toOrg;
	 */
    public static List<Long> getAllToOrg(String fromOrgType, String toOrgType, Long fromOrgId, boolean isIncludeFromOrgSelf) {
	    // Explicit-flag form; the service returns all matching org ids.
	    return getOrgService().getAllToOrg(fromOrgType, toOrgType, fromOrgId, isIncludeFromOrgSelf);
    }
    
    /**
     * 根据组织的某组织形态的组织形态编码，获取其上级的组织形态组织信息<br/>
     * 
     * @param isByPatternType true时按组织形态类型查找，false时按组织形态查找;
     * 例：查找一级组织：按组织形态查找，true时需填写所有组织形态类型，false时patternOrPatternTypes里填写所有一级组织形态值
     * @param orgViewNumber 组织视图编码
     * @param orgId 待查询上级组织的组织ID
     * @param patternOrPatternTypes 组织形态类型和组织形态分别和isByPatternType对应，不能为空或长度为空
     * @return 不存在时，返回空的HashMap;
     * 返回的map中存在键值：number,name,id
     */
    public static Map<String,Object> getBelongToOrgByPatternOrType(boolean isByPatternType, String orgViewNumber, long orgId,
            String... patternOrPatternTypes) {
        // A null or empty varargs array is logged and returns an empty map.
        if (patternOrPatternTypes == null || patternOrPatternTypes.length == 0) {
            logger.info(String.format("根据形态或者形态类型获取上级组织失败，参数为：[%s][%s][%s]", isByPatternType, orgId, patternOrPatternTypes));
            return new HashMap<>(0);
        }
        List<String> patternOrPatternTypeList = new ArrayList<>(patternOrPatternTypes.length);
        List<Long>  orgPatternIds = new ArrayList<>(patternOrPatternTypes.length);
        // Blank entries are dropped. Each kept entry goes into both lists, as a string for type
        // matching and through Long.valueOf for pattern-id matching, so every non-blank entry must
        // parse as a long in either mode.
        for (String pattern : patternOrPatternTypes) {
            if (StringUtils.isNotBlank(pattern)) {
                patternOrPatternTypeList.add(pattern);
                orgPatternIds.add(Long.valueOf(pattern));
            }
        }
        logger.info(String.format(ResManager.loadKDString("根据形态或者形态类型获取上级组织的参数为：[%s][%s][%s]","OrgUnitServiceHelper_5",BOS_SERVICEHELPER, new Object[0]), isByPatternType, orgId, patternOrPatternTypeList));
        // 需要查询的组织的组织编码和组织形态
        String selectFields = "org,org.number number,org.name name,org.orgpattern orgpattern,org.orgpattern.patterntype patterntype,longnumber," + "org.uniformsocialcreditcode uniformsocialcreditcode,org.ffirmname firmname,org.faddress address,org.frepresentative representative,org.depositbank depositbank,org.bankaccount bankaccount,org.ftaxregnum taxregnum";
        // The view is matched by view.number, so orgViewNumber here is a view number.
        QFilter treeTypeFilter = new QFilter(VIEW_NUMBER, "=", orgViewNumber);
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter filters[] = new QFilter[] {treeTypeFilter,orgFilter};
        String longnumber = "";
        // 先查询自己是否为所需组织
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("OrgUnitServiceHelper.getBelongToOrgByPatternOrType.org", entityID_org_structure, selectFields, filters, "", 1)) {
            if (!dataSet.hasNext()) {
                return new HashMap<>(0);
            }
            Row orgInfo = dataSet.next();
            String orgPattern = orgInfo.getString("orgpattern");
            String orgPatternType = orgInfo.getString("patterntype");
            boolean isSelfFit = false;
            // The mode chooses which column is compared: the pattern type, or the pattern
            // reference read as a string.
            if (isByPatternType) {
                if (patternOrPatternTypeList.contains(orgPatternType)) {
                    isSelfFit = true;
                }
            } else {
                if (patternOrPatternTypeList.contains(orgPattern)) {
                    isSelfFit = true;
                }
            }
            if (isSelfFit) {
                return genBelongToOrgInfo(orgInfo);
            }
            // The org itself does not match, so its longnumber is kept to derive its ancestors.
            longnumber = orgInfo.getString("longnumber");
        }
        // 查询自己的父组织数据
        QFilter patterntypeFilter = null;
        if (isByPatternType) {
            patterntypeFilter = new QFilter("org.orgpattern.patterntype", "in", patternOrPatternTypeList);
        } else {
            patterntypeFilter = new QFilter("org.orgpattern", "in", orgPatternIds);
        }
        Set<String> allLongNumberSet = new HashSet<>(32);
        char splitLongNumber = "!".charAt(0);
        // Derives every ancestor path by cutting at the last '!': "A!B!C" adds "A!B" and then "A".
        // The loop stops once no '!' remains, or the only one left is at position 0.
        while (longnumber.indexOf(splitLongNumber) > 0) {
            longnumber = longnumber.substring(0, longnumber.lastIndexOf(splitLongNumber));
            allLongNumberSet.add(longnumber);
        }
        // All ancestors are fetched in one query, restricted to the requested patterns or pattern
        // types.
        QFilter allLongNumberFilter = new QFilter("longnumber", "in", allLongNumberSet);
        filters = new QFilter[] {treeTypeFilter,patterntypeFilter,allLongNumberFilter};
        // Every candidate is a prefix of the others, so descending longnumber puts the longest
        // one, the nearest matching ancestor, first; for example, "A!B" sorts before "A". With a
        // limit of 1, only that row is returned.
        String orderBys = "longnumber desc";
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("OrgUnitServiceHelper.getBelongToOrgByPatternOrType.parent", entityID_org_structure, selectFields, filters,orderBys, 1)) {
            if (!dataSet.hasNext()) {
                return new HashMap<>(0);
            }
            Row parentOrgInfo = dataSet.next();
            return genBelongToOrgInfo(parentOrgInfo);
        }
    }

    /**
     * 构造上级组织信息
     *
     */
    private static Map<String,Object> genBelongToOrgInfo(Row orgInfo) {
        // Maps the aliased columns to output keys, with the structure's org column becoming "id".
        // The registration fields are copied as read and may be null. The assembled map is logged
        // before it is returned.
        Map<String,Object> returnOrgInfo = new HashMap<>();
        returnOrgInfo.put("id",orgInfo.get("org"));
        returnOrgInfo.put("number",orgInfo.get("number"));
        returnOrgInfo.put("name",orgInfo.get("name"));
        returnOrgInfo.put("uniformsocialcreditcode",orgInfo.get("uniformsocialcreditcode"));
        returnOrgInfo.put("firmname",orgInfo.get("firmname"));
        returnOrgInfo.put("address",orgInfo.get("address"));
        returnOrgInfo.put("representative",orgInfo.get("representative"));
        returnOrgInfo.put("depositbank",orgInfo.get("depositbank"));
        returnOrgInfo.put("bankaccount",orgInfo.get("bankaccount"));
        returnOrgInfo.put("taxregnum",orgInfo.get("taxregnum"));
        logger.info("根据组织形态或者组织形态类型获取所属组织："+returnOrgInfo);
        return returnOrgInfo;
    }
    
    /**
     * 根据行政组织获取对应的成本中心
     */
    @KSMethod
	public static List<DynamicObject> getCostCenterByAdminOrg(Long adminOrgID){
    	// Reads cost-center source rows of source type "adminorg" whose data equals the admin org
    	// and whose cost center is enabled.
    	QFilter enableQFilter = new QFilter("costcenter.enable", "=", true);
        QFilter sourcetypeQFilter = new QFilter("sourcetype.number", "=","adminorg");
        QFilter adminOrgQFilter = new QFilter("data", "=", adminOrgID);
     
		QFilter[] filters = new QFilter[] {enableQFilter,sourcetypeQFilter,adminOrgQFilter};

        String selectProperties = "costcenter.id, costcenter.name, costcenter.number";
        Map<Object,DynamicObject> costCenterMap =
    			    BusinessDataServiceHelper.loadFromCache(entityID_costcentersource, selectProperties, filters);
        // A miss returns an empty list, never null.
        if(costCenterMap == null || costCenterMap.isEmpty()){
    		return new ArrayList<DynamicObject>(0);
    	}
        List<DynamicObject> costCenterList = new ArrayList<>(costCenterMap.size());
        for (DynamicObject costCenter : costCenterMap.values()) {
        	// Each source row yields its costcenter reference, loaded with only id, name and
        	// number; two sources pointing to the same center give two entries.
        	costCenterList.add(costCenter.getDynamicObject("costcenter"));
		}
        return costCenterList;
    }

    /**
     * 根据组织结构视图参数新增或更新组织结构视图
     *
     * @param param 组织结构视图参数
     */
    public static OrgApiResult saveOrgViewSchema(ViewSchemaParam param) {
        // The service saves or updates the view schema and reports the outcome in OrgApiResult.
        return getOrgService().saveOrgViewSchema(param);
    }
    
    /**
     * 删除组织结构视图
     *
     * @param idList 组织结构视图id列表
     */
    public static OrgApiResult deleteOrgViewSchema(List<Long> idList){
       // The ids are forwarded as is; the OrgApiResult reports how the deletion went.
       return getOrgService().deleteOrgViewSchema(idList);
    }

    /**
     * 启用或禁用组织结构视图
     *
     * @param idList 组织结构视图id列表
     * @param enable 是否启用
     */
    public static OrgApiResult enableOrgViewSchema(List<Long> idList, boolean enable){
        // One flag applies to every id in the list.
        return getOrgService().enableOrgViewSchema(idList, enable);
    }
    
    public static IOrgService getOrgService(){
        // Looks the service up on each call, and no instance is cached; the other helpers that
        // call ServiceFactory directly do the same thing.
        return ServiceFactory.getService(IOrgService.class);
    }

    /**
     * 获取组织排序规则
     *
     * @return
     */
    public static String getOrgSortSchema() {
        // The sort schema string is produced by the service.
        return getOrgService().getOrgSortSchema();
    }

    /**
     * 获取组织排序字段
     *
     * @return number|asc;createtime|asc | 或者number|desc;createtime|asc|这种格式
     */
    public static String getOrgSortFields() {
        // The service builds the sort string in the format shown above.
        return getOrgService().getOrgSortFields();
    }

    /**
     * 获取组织结构排序字段
     *
     * @return
     */
    public static String getOrgStructureSortFields() {
        // Sort fields for structure rows, as opposed to getOrgSortFields for the organization
        // records.
        return getOrgService().getOrgStructureSortFields();
    }

    /**
     * 根据组织形态类型获取启用的组织形态
     * @param orgViewType 组织形态类型
     * @return [{"id":12354667,"number":"view111","name":"结构视图1"}]
     */
    public static List<Map<String,Object>> getViewSchemaByType(String orgViewType){
        // A blank type returns a new empty list without querying.
        if(StringUtils.isBlank(orgViewType)){
            return new ArrayList<>();
        }
        QFilter enableFilter = new QFilter("enable", "=", true);
        QFilter typeFilter = new QFilter("treetype", "=", orgViewType);
        QFilter filters[] = {enableFilter, typeFilter};
        // Enabled schemas of the given tree type, ordered by number; each one becomes a map with
        // id, number and name.
        Map<Object, DynamicObject> viewSchemaMap = BusinessDataServiceHelper.loadFromCache("bos_org_viewschema", "id,number,name", filters, "number");
        if(viewSchemaMap == null || viewSchemaMap.isEmpty()){
            return new ArrayList<>();
        }
        List<Map<String,Object>> viewSchemaList = new ArrayList<>(viewSchemaMap.size());
        Map<String,Object> dataMap = null;
        for(DynamicObject viewSchemaObj : viewSchemaMap.values()){
            dataMap = new HashMap<>(3);
            dataMap.put("id", viewSchemaObj.get("id"));
            dataMap.put("number", viewSchemaObj.get("number"));
            dataMap.put("name", viewSchemaObj.get("name"));
            viewSchemaList.add(dataMap);
        }
        return viewSchemaList;
    }

    /**
     * 获取某一组织结构中某一下级组织的所有直接上级组织
     * @param viewSchemaNumber
     * @param orgIds
     * @return<子级组织，父级组织ID >
     */
    public static Map<Long,Long> getDirectSuperiorOrg(String viewSchemaNumber, List<Long>orgIds){
        // The service returns a map from each child id to its direct parent id in the named view.
        return getOrgService().getDirectSuperiorOrg(viewSchemaNumber,orgIds);
    }

    /**
     * 组织停用职能组织API
     *
     * @param orgParamList
     */
    public static OrgApiResult disableDuty(List<OrgParam> orgParamList){
        // Disables duty organizations through the service, which reports the outcome in
        // OrgApiResult.
        return getOrgService().disableDuty(orgParamList);
    }

    /**
     *	组织启用职能组织API
     * @param orgParamList
     * @return
     */
    public static OrgApiResult enableDuty(List<OrgParam> orgParamList){
        // Counterpart of disableDuty, forwarded the same way.
        return getOrgService().enableDuty(orgParamList);
    }

    /**
     * 批量同步HR/多版本组织形态以及组织API
     *
     * @param viewSchemaParam 组织视图
     * @param orgParamList    组织参数列表
     * @return
     */
    public static OrgApiResult batchSyncHRViewSchemaAndOrg(ViewSchemaParam viewSchemaParam, List<OrgParam> orgParamList){
        // The view schema and its orgs are sent together in one service call.
        return getOrgService().batchSyncHRViewSchemaAndOrg(viewSchemaParam, orgParamList);
    }

    public static OrgApiResult batchSyncHROrg(List<OrgParam> orgParamList){
        // Org-only form of the batch sync, without a view schema.
        return getOrgService().batchSyncHROrg(orgParamList);
    }

    /**
     * 获取行政组织视图父级ID，如果指定了视图ID则按照视图进行查询，否则按照指定的父级进行查询
     *
     * @param srcParentId
     * @param viewId
     * @return
     */
    public static long getParentIdBySelfOrOrgUnitView(long srcParentId,long viewId){
        // Overload keyed by view id; the service decides between the view lookup and srcParentId.
        return getOrgService().getParentIdBySelfOrOrgUnitView(srcParentId,viewId);
    }
    public static long getParentIdBySelfOrOrgUnitView(long srcParentId,String viewNumber){
        // Same as the id overload, but the view is identified by its number.
        return getOrgService().getParentIdBySelfOrOrgUnitView(srcParentId,viewNumber);
    }
    /**
     * 组织树节点显示控制，
     *
     * @return
     */
    public static String getOrgTreeNodeFormat(){
        // The node display format is read from the service.
        return getOrgService().getOrgTreeNodeFormat();
    }

    /**
     * 组织树节点显示控制，
     *
     * @param number
     * @param name
     * @return
     */
    public static String formatOrgTreeNodeName(String number,String name){
        // Formats the node text using the format currently configured in the service.
        return getOrgService().formatOrgTreeNodeName(number,name);
    }

    /**
     * 组织树节点显示控制，
     *
     * @param number
     * @param name
     * @return
     */
    public static String formatOrgTreeNodeName(String number,String name,String format){
        // Same as above, but with an explicit format passed by the caller.
        return getOrgService().formatOrgTreeNodeName(number,name,format);
    }

    /**
     * 获取行政组织视图所有组织的法人信息
     * @return
     */
    public static List<Map<String,Object>> getCorporateOrg(boolean includeDisable){
        // The service decides whether disabled orgs are included, based on includeDisable.
        return getOrgService().getCorporateOrg(includeDisable);
    }
}
