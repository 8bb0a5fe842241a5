/*
 * Static helpers for user data: the current user's record and departments, department managers and
 * superiors, user change feeds, UI themes, default organizations, first-login flags, password
 * changes and business-partner users. Most lookups run ORM, QueryServiceHelper or
 * BusinessDataServiceHelper queries against the bos_user entity, its "entryentity" position rows,
 * bos_userposition and a few related entities, and build plain Maps for callers. Superior and
 * subordinate lookups combine these queries with organization-tree calls from OrgUnitServiceHelper
 * and OrgServiceHelper. Writes run inside TX.beginRequired blocks that mark rollback and rethrow
 * on failure. The remaining public methods pass their arguments straight to the remote
 * IUserService, and the class keeps no mutable state of its own.
 */
package kd.bos.servicehelper.user;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.utils.Utils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.IUserService;
import kd.bos.permission.model.PersonQueryParam;
import kd.bos.permission.model.PersonQueryType;
import kd.bos.permission.model.UserParam;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;
import kd.bos.session.SessionManager;
import kd.bos.util.EncryptUtils;
import kd.bos.util.PasswordEncryptUtil;

/**
 * 类说明：用户管理帮助类
 */
@KSObject
public class UserServiceHelper {
	

	/**
	 * Dotted field paths such as "entryentity.dpt.id" reach into the user's position entry rows,
	 * so one query row is produced per matching position, not per user.
	 */
	private static final String ENTRYENTITY_DPT_ID = "entryentity.dpt.id";
	private static final String ENTRYENTITY_ISINCHARGE = "entryentity.isincharge";
	private static final String ENABLE = "enable";
	private static final String ID_ORG = "id,org";
	private static final String NUMBER = "number";
	private static final String ENTRYENTITY_ISPARTJOB = "entryentity.ispartjob";
	private static final String CHANGETIME = "changetime";
	private static final String BOS_SERVICEHELPER = "bos-servicehelper";
	/**
	 * Map key for the user id in the maps that updateUserChange reads and getUserInfoByID builds.
	 */
	private static final String USER_ID = "userID";
	private static final String PHONE = "phone";
	private static final String NOT_SET_TOPIC = "系统未设置默认主题！";
	private static final String USER_SERVICE_HELPER_1 = "UserServiceHelper_1";
	private static final String VERSION = "version";
	private static final String THEME_NUM = "themeNum";
	private static final String THEME_VER = "themeVer";
	private static final String CONTENT = "content";
	private static final String BACKGROUND = "background";
	private static final String ID_THEME_ID = "id, theme.id";
	private static final String THEME = "theme";
	private static final String COLOR = "color";
	private static final String IS_FIRSTLOGIN = "isfirstlogin";
	private static final String SUCCESS = "success";
	private static final String PSWHISSTR = "pswhisstr";
	private static final String MIN_LENGTH = "minlength";
	private static final String REPEATTIMES = "repeattimes";
	private static final String TIMESTAMP = "timestamp";
	private static final String USERTYPE = "usertype";
	private static final String USER_USERTYPE = "user.usertype";
	private static final String USER_EID = "user.eid";
	private static final String BIZPARTNER_NUMBER = "bizpartner.number";
	private static final String PARTNER_TYPE = "partnerType";
	private static final String PARTNER_EID = "partnerEid";
	private static final String PARTNER_USERS = "partnerUsers";
	private static final String ORG_ID = "orgId";
	private static final String THUMBNAIL = "thumbnail";

	/**
	 * 类的记录日志
	 */
	private static Log logger = LogFactory.getLog(UserServiceHelper.class);
	/**
	 * 	bos_user  用户数据 表bos_user
	 */
	public static final String entityID_user = "bos_user";

	/**
	 * 用户任职信息表
	 */
	public static final String entityID_userposition = "bos_userposition";

	/**
	 * 用户变更历史表
	 */
	public static final String entityID_userChange = "bos_userchange";
	
	/**
	 * 主题信息表
	 */
	public static final String entityID_uitheme = "bas_uitheme";
	
	/**
	 * 用户主题设置信息表
	 */
	public static final String entityID_useruitheme = "bas_useruitheme";
	
	/**
	 * Used both as a field name on position, theme, default-org and change entities and as a map
	 * key in director maps.
	 */
	public static final String USER = "user";
	public static final String ORG = "org";

	/**
	 * 用户默认组织基础资料实体标识
	 */
	public static final String ENTITY_USER_DEFAULT_ORG = "bas_userdefaultorg";
	
	/**
	 * 缓存标识
	 */
	public static final String cacheKey = "userservice";

	/**
	 * Fallback organization whose managers getUserInfoByIndirectSuperior returns when the
	 * superiors' main departments have no superior organization.
	 */
	public static final long ROOT_ORG_ID = 100000L;

	/**
	 * Entity read by getBizPartnerUserInfo; each row links a business partner to a user and
	 * carries an isadmin flag and an org.
	 */
	public static final String ENTITY_BIZPARTNERUSER = "bos_bizpartneruser";
	
	/**
	 * 能源橙 色 
	 */
	public static final int ENERGY_ORANGE_COLOR_ID = 1;

	/**
	 * Resolves IUserService from ServiceFactory on each call; nothing is cached in a field.
	 */
	private static IUserService getUserService() {
		return ServiceFactory.getService(IUserService.class);
	}

	 /**
	  * 获取当前用户指定字段
	  * @param fieldName
	  * @return
	  */
	public static DynamicObject getCurrentUser(String fieldName) {

		// Parsed from the request context, so this fails with NumberFormatException when the
		// context holds no numeric user id.
		long userId = getCurrentUserId();
		List<String> selectFields = new ArrayList<>();
		selectFields.add("id");
		selectFields.add(fieldName);

		// Builds a trimmed entity type holding only id and the requested field, so the cache load
		// reads just those two properties.
		MainEntityType entityType = (MainEntityType) EntityMetadataCache.getSubDataEntityType(entityID_user, selectFields);
		// A missing user yields an empty map, and the get below then returns null rather than
		// throwing.
		Map<Object, DynamicObject> loadFromCache = BusinessDataReader.loadFromCache(new Object[]{userId}, entityType);

		// 当前用户
		return loadFromCache.get(userId);
	}

	/**
	 * 返回当前用户负责的部门
	 * @param fieldName
	 * @param isIncludeSubOrg
	 * @return
	 */
	public static DynamicObjectCollection getCurrentUserInchargeDepts(String fieldName, boolean isIncludeSubOrg) {
		// The responsible departments come from IUserService, which also expands them to
		// sub-organizations when isIncludeSubOrg is true.
		long userId = getCurrentUserId();
		List<Long> deptIdList = getInchargeOrgs(userId, isIncludeSubOrg);

		return getUserDepts(fieldName, deptIdList);
	}
	
	/**
	 * Loads bos_org objects for the given ids with only id and fieldName; ids not found in the
	 * cache are left out, and the result follows the map's value order, not the input order.
	 */
	private static DynamicObjectCollection getUserDepts(String fieldName, List<Long> deptIdList) {
		List<String> selectFields = new ArrayList<>();
		selectFields.add("id");
		selectFields.add(fieldName);

		MainEntityType entityType = (MainEntityType) EntityMetadataCache.getSubDataEntityType("bos_org", selectFields);
		DynamicObjectCollection userDepts = new DynamicObjectCollection(entityType, null);

		// An empty id list gives an empty collection, not null.
		Map<Object, DynamicObject> loadFromCache = BusinessDataReader.loadFromCache(deptIdList.toArray(), entityType);
		userDepts.addAll(loadFromCache.values());

		return userDepts;
	}
	
	/**
	 * 返回当前用户任职的部门
	 * @param fieldName
	 * @param isIncludeSubOrg
	 * @return
	 */
	public static DynamicObjectCollection getCurrentUserDepts(String fieldName, boolean isIncludeSubOrg) {
		// Collects every department the user has a position in, main and part-time alike.
		long userId = getCurrentUserId();
		List<Long> userOrgList = getOrgsUserJoin(userId);
		List<Long> deptIdList = new ArrayList<>();
		// With sub-organizations, getAllSubordinateOrgs is called with 1L and the joined
		// departments; the final true is passed as given.
		if(isIncludeSubOrg){
			deptIdList.addAll(OrgUnitServiceHelper.getAllSubordinateOrgs(1L, userOrgList, true));
		} else{
			deptIdList.addAll(userOrgList);
		}

		return getUserDepts(fieldName, deptIdList);
	}
	
	
	/**
	 * 获取当前登录的用户ID
	 * 
	 * @return
	 */
	public static long getCurrentUserId() {
		// The request context stores the user id as a String.
		return Long.parseLong(RequestContext.get().getUserId());
	}

	/**
	 * 获取用户的主任职部门
	 * 
	 * @param userID
	 * @return
	 */
	public static long getUserMainOrgId(long userID) {
		// Looks up the service directly rather than through getUserService; the behaviour is the
		// same.
		IUserService userService = ServiceFactory.getService(IUserService.class);
		return userService.getUserMainOrgId(userID);
	}

	/**
	 * 获取用户的主任职部门
	 * 
	 * @param userIds
	 * @return
	 */
	public static List<Long> getUserMainOrgIds(List<Long> userIds) {
		IUserService userService = ServiceFactory.getService(IUserService.class);
		return userService.getUserMainOrgIds(userIds);
	}

	/**
	 * 获取用户的主任职部门
	 * 
	 * @param lstUserIds
	 * @return
	 */
	public static List<Map<Long, Long>> getUserMainOrgId(List<Long> lstUserIds) {
		IUserService userService = ServiceFactory.getService(IUserService.class);
		return userService.getUserMainOrgId(lstUserIds);
	}

	/**
	 * 查询返回用户相关的部门，即在用户的【人员岗位分录】中出现的部门，当有多个任职记录时返回任职分录中的所有部门。 
	 * @param userId
	 * @return
	 */
	public static List<Long> getOrgsUserJoin(long userId) {
		// Reads the dpt id of each position entry of one user, so a user with three positions
		// gives three ids, in query order and with no de-duplication.
		List<Long> lstUsrDpts = new ArrayList<>();
    	ORM orgORM = ORM.create();
    	QFilter f1 = new QFilter("id", "=", userId);

		// The DataSet is closed by try-with-resources even when iteration throws.
		try (DataSet ds = orgORM.queryDataSet(UserServiceHelper.class.getName(), entityID_user,
				ENTRYENTITY_DPT_ID, new QFilter[]{f1})) {
			Iterator<Row> iter = ds.iterator();
			while (iter.hasNext()){
				Row row = iter.next();
				// Rows whose first column or dpt id is null, for example a position without a
				// department, are skipped.
				if(row.get(0) != null){
					if(row.getLong(ENTRYENTITY_DPT_ID) != null){
						lstUsrDpts.add(row.getLong(ENTRYENTITY_DPT_ID));
					}
				}
			}
		}
        return lstUsrDpts;
	}
	/**
	 * 查询返回用户负责的部门，即在用户的【人员岗位分录】中标记为负责人的部门。 
	 * @param userId
	 * @return
	 */
	public static List<Long> getMangedOrgsOfUser(long userId) {
		// Same query as getOrgsUserJoin with an extra filter that keeps only entries whose
		// isincharge flag is "1".
		List<Long> lstUsrMngedDpts = new ArrayList<>();
    	ORM orgORM = ORM.create();
    	QFilter f1 = new QFilter("id", "=", userId);
    	QFilter f2 = new QFilter(ENTRYENTITY_ISINCHARGE, "=", "1");

		try (DataSet ds = orgORM.queryDataSet(UserServiceHelper.class.getName(), entityID_user,
				ENTRYENTITY_DPT_ID, new QFilter[]{f1, f2})) {
			Iterator<Row> iter = ds.iterator();
			while (iter.hasNext()){
				Row row = iter.next();
				if(row.get(0) != null){
					if(row.getLong(ENTRYENTITY_DPT_ID) != null){
						lstUsrMngedDpts.add(row.getLong(ENTRYENTITY_DPT_ID));
					}
				}
			}
		}
        return lstUsrMngedDpts;
	}
	

	/**
	 * 获取同级用户列表，默认用户任职在多个部门只会计算主任职关系。算法不改变原始定义
	 * <p>
	 * 获取用户同级用户，返回结果不包括用户本身
	 * 
	 * @param userId 用户id
	 * @return 用户同级用户列表
	 */
	public static List<Long> getUsersOfEqualLevel(long userId) {
		// Defaults to leaving the user out of the result.
		return getUsersOfEqualLevel(userId, false);
	}


	/**
	 * 获取同级用户列表，默认用户任职在多个部门只会计算主任职关系。算法不改变原始定义
	 * 
	 * @param userId 用户id
	 * @param bIncludeCurUser 是否包括本人
	 * @return 用户同级用户列表
	 */
	public static List<Long> getUsersOfEqualLevel(long userId, boolean bIncludeCurUser) {

		List<Long> lstEqLvusers = new ArrayList<>();
		
		// A zero user id, or a user with no main department (id 0), gives an empty list without
		// any query.
		if(userId == 0){
			return lstEqLvusers;
		}
		
		long lMainDpt = getUserMainOrgId(userId);
		if(lMainDpt == 0){
			return lstEqLvusers;
		}
		ORM ormuser = ORM.create();
    	// Peers are all users with any position entry in the main department, so someone whose
    	// part-time job is there is also returned; duplicate ids follow if a user has more than
    	// one entry there.
    	QFilter f1 = new QFilter(ENTRYENTITY_DPT_ID, "=", lMainDpt);
		try (DataSet dsUser = ormuser.queryDataSet(UserServiceHelper.class.getName(), entityID_user, "id",
				new QFilter[]{f1})) {
			Iterator<Row> iter =  dsUser.iterator();
			while (iter.hasNext()){
				Row row = iter.next();
				if(row.get(0) != null){
					// The row value is unboxed and compared with userId; e.g. userId 5 with rows 5
					// and 7 yields [7], or [5, 7] when bIncludeCurUser is true.
					if(bIncludeCurUser || (userId !=  (Long)row.get(0))){// 根据是否包含本人情况
						lstEqLvusers.add( (Long)row.get(0));
					}
				}
			}
		}
		return lstEqLvusers;		
	}

	// -----------------上级相关接口------------
	/**
	 * 获取部门的负责人
	 * 
	 * @param orgId
	 * @return
	 * orgId 为 0 时返回空列表
	 */
	public static List<Long> getManagersOfOrg(long orgId) {

		// Zero is treated as "no organization" and short-circuits before any query.
		if (orgId == 0) {
			return new ArrayList<>(0);
		}

		List<Long> lstOrgs = new ArrayList<>(1);
		lstOrgs.add(orgId);
		// Wraps the single org in a list so the batch query can be reused; only the map keys, the
		// manager user ids, are kept.
		Map<Long, Map<String, Object>>  managerMap = getManagersOfOrgs(lstOrgs);

		if (managerMap == null || managerMap.isEmpty()) {
			return new ArrayList<>(0);
		}

		// Ids come out in HashMap key order, so callers must not rely on the list order.
		List<Long> lstMangers = new ArrayList<>(managerMap.size());
		for (Long l : managerMap.keySet()) {
			long userId = l;
			lstMangers.add(userId);
		}
		return lstMangers;
	}

	// 批量查询部门的负责人
	private static Map<Long, Map<String, Object>> getManagersOfOrgs(List<Long> lstOrgs) {		
		// Returns user id to {enable: Boolean} for users with a position entry in any listed org
		// marked isincharge = "1"; a user in charge of two of the orgs appears once because the id
		// is the key.
		Map<Long, Map<String, Object>> managerMap = new HashMap<>();
    	QFilter f1 = new QFilter(ENTRYENTITY_DPT_ID, "in", lstOrgs);
    	QFilter f2 = new QFilter(ENTRYENTITY_ISINCHARGE, "=", "1");

		String selectFields = "id,enable";
		DynamicObjectCollection userCol = QueryServiceHelper.query(entityID_user, selectFields, new QFilter[]{f1, f2});
		// A null or empty query result leaves the map empty, which callers treat as "no managers".
		if(userCol != null && userCol.size() != 0){
			for(DynamicObject user: userCol){
				Map<String, Object> userInfoMap = new HashMap<>();
				userInfoMap.put(ENABLE, user.getBoolean(ENABLE));
				managerMap.put(user.getLong("id"),userInfoMap); 
			}
		}
		return managerMap;
	}
	
	/**
	 * 部门的直接用户，并不递归查询子部门。
	 * 
	 * @param orgId
	 * @return
	 */
	public static List<Long> getDirectUsersOfOrg(long orgId) {

    	// Matches any position entry in the org, main or part-time, and does not walk the org
    	// tree.
    	ORM ormuser = ORM.create();
    	QFilter f1 = new QFilter(ENTRYENTITY_DPT_ID, "=", orgId);
		List<Long> lstOrgUsers = new ArrayList<>();
		
		try (DataSet dsUser = ormuser.queryDataSet(UserServiceHelper.class.getName(), entityID_user, "id",
				new QFilter[]{f1})) {
			Iterator<Row> iter =  dsUser.iterator();
			while (iter.hasNext()){
				Row row = iter.next();
				if(row.get(0) != null){
					lstOrgUsers.add((Long)row.get(0));
				}
			}
		}
		return lstOrgUsers;		
	}

	/**
	 * 部门的员工， 递归查询子部门。
	 * 
	 * @param orgId 部门id
	 * @return
	 */
	@KSMethod
	public static List<Long> getAllUsersOfOrg(long orgId) {
		// Wraps the id and delegates with sub-organizations included.
		List<Long> orgIds = new ArrayList<>();
		orgIds.add(orgId);
		return getAllUsersOfOrg(orgIds);
	}

	/**
	 * 获取组织及其所有下级组织的用户
	 * 
	 * @param orgIds 组织列表
	 * @return
	 */
	public static List<Long> getAllUsersOfOrg(List<Long> orgIds) {
		return getAllUsersOfOrg(orgIds, true);
	}
	/**
	 * 
	 * @param orgIds 组织列表
	 * @param isFindSubOrg 是否查询子部门
	 * @return
	 */
	public static List<Long> getAllUsersOfOrg(List<Long> orgIds, boolean isFindSubOrg) {
		// Queries bos_userposition by org and returns its user column; rows are added as read, so
		// a user with positions in two matched orgs appears twice.
		List<Long> lstOrgUsers = new ArrayList<>();
		QFilter f1 = null;
		// With isFindSubOrg the filter uses the org list expanded by
		// OrgServiceHelper.getAllSubordinateOrgs(orgIds, true); otherwise only the given orgs are
		// matched.
		if(isFindSubOrg){
			List<Long> lstSubOrgs = OrgServiceHelper.getAllSubordinateOrgs(orgIds, true);
			// 根据子部门组织过滤任职表
			f1 =  new QFilter("org", "in", lstSubOrgs);
		}else{
			f1 = new QFilter("org", "in", orgIds);
		}
		ORM ormuser = ORM.create();
		try (DataSet dsUser = ormuser.queryDataSet(UserServiceHelper.class.getName(), entityID_userposition, "user",
				new QFilter[]{f1})) {
			Iterator<Row> iter =  dsUser.iterator();
			while (iter.hasNext()){
				Row row = iter.next();
				// Null user cells are skipped before getLong so no null is added.
				if(row.get(0) != null){
					lstOrgUsers.add(row.getLong(0));
				}
			}
		}
		return lstOrgUsers;
	}
    /**
     * 获取用户的直接上级用户（已废弃，返回空列表）
     * 
     * @param userId
     * @return
     */
    @Deprecated
    public static List<Long> getUsersBySuperior(long userId){
    	// Kept only for signature compatibility; the argument is ignored.
    	List<Long> resultList = new ArrayList<>(1);
		return resultList;
    }

    /**
     * 获取用户的直接上级用户负责人信息
     * 
     * @param userId
     * @return
     */
    public static Map<Long, Map<String, Object>> getUserInfoBySuperior(long userId){
		// The superior managers are computed remotely by IUserService.getSuperiorOrgLeaderInfo;
		// keys are manager user ids.
		IUserService userService = ServiceFactory.getService(IUserService.class);
		return userService.getSuperiorOrgLeaderInfo(userId);
    }
    
    /**
     * 获取用户的下级用户（已废弃，返回空列表）
     * 
     * @param userId 用户id
     * @return
     */
    @Deprecated
    public static List<Long> getUsersBySubordinate(long userId, boolean includeIndirect){
    	return new ArrayList<>();
    }
    
    /**
     * 获取用户的直接下级用户（已废弃，返回空列表）
     * @param userId 用户id
     * @return
     */
    @Deprecated
    public static List<Long> getUsersBySubordinate(long userId){
    	List<Long> lstUsers = new ArrayList<>();
		return lstUsers;
    }
    
    /**
     * 获取用户的间接上级用户（已废弃，返回空列表）
     * 
     * @param userId
     * @return
     */
    @Deprecated
    public static List<Long> getUsersByIndirectSuperior(long userId) {

    	List<Long> namagerList = new ArrayList<>();
		return namagerList;
	}

    /**
     * 获取用户的间接上级负责人信息：直接上级的主任职部门的上级部门负责人，无上级部门时取根组织负责人
     * 
     * @param userId
     * @return
     */
    public static Map<Long, Map<String, Object>> getUserInfoByIndirectSuperior(long userId) {
    	// Starts from the direct superiors; with none, an empty map is returned and no org lookups
    	// are made.
    	Map<Long, Map<String, Object>> superiorMap = getUserInfoBySuperior(userId);
    	if (superiorMap == null || superiorMap.size() == 0) {
    		return new HashMap<>(0);
    	}
    	List<Long> superiorUserList = new ArrayList<>(superiorMap.size());
    	for (Long l : superiorMap.keySet()) {
    		long manageId = l;
    		superiorUserList.add(manageId);
    	}
    	// Takes the main department of every direct superior, then the superior orgs of those
    	// departments.
    	List<Long> superiorOrgList = getUserMainOrgIds(superiorUserList);
    	List<Long> lstSuperiorOrg = OrgServiceHelper.getSuperiorOrgs(superiorOrgList);
    	// When no superior org is found, ROOT_ORG_ID is used instead; e.g. superiors whose main
    	// department is at the top of the tree yield ROOT_ORG_ID's managers.
    	if (lstSuperiorOrg == null || lstSuperiorOrg.size() == 0) {
    		lstSuperiorOrg = new ArrayList<>();
    		lstSuperiorOrg.add(ROOT_ORG_ID);
    	}
    	// The result has the same shape as getManagersOfOrgs: manager user id to {enable}.
    	return getManagersOfOrgs(lstSuperiorOrg);
    }

    /**
     * 获取用户的间接下级用户（已废弃，返回空列表）
     * 
     * @param userId
     * @return
     */
    @Deprecated
    public static List<Long> getUsersByIndirectSubordinate(long userId) {
    	return new ArrayList<>();
    }

	/**
	 * 获取用户负责的组织
	 * @param userID
	 * @param isIncludeSubOrg 是否包含下级组织
	 * @return
	 */
	public static List<Long> getInchargeOrgs(long userID, boolean isIncludeSubOrg) {
		// The lookup and the optional sub-organization expansion are both done by IUserService.
		IUserService userService = ServiceFactory.getService(IUserService.class);
		return userService.getInchargeOrgs(userID, isIncludeSubOrg);
	}

	/**
	 * 获取人员变更信息，时间戳为空时返回全部用户信息
	 * @param timestamp yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss
	 * @param includeDptAdmin 是否包含部门负责人
	 * @param includeCompany 是否包含公司
	 * @return
	 */
	public static List<Map<String, Object>> getUserChangeInfos(String timestamp, boolean includeDptAdmin,
			boolean includeCompany) {
		// A blank timestamp selects the full snapshot of all users; any other value selects
		// changes since that time. The charger map is built once and shared by both paths.
		logger.info("获取人员变更信息参数：[timestamp]" + timestamp + "[includeDptAdmin]" + includeDptAdmin
				+ "[includeCompany]" + includeCompany);
		Map<Long, Map<String, Object>> dptChargerMap = null;
		// The department-to-charger map is built only when requested; otherwise null is passed,
		// and the callees read it only when includeDptAdmin is true.
		if (includeDptAdmin) {
			dptChargerMap = getDepartmentAdminMap();
		}
		if (StringUtils.isBlank(timestamp)) {
			return getAllUserChangeInfos(dptChargerMap, includeDptAdmin, includeCompany);
		}
		return getUserChangeInfosByTime(timestamp, dptChargerMap, includeDptAdmin, includeCompany);
	}

	// 部门id -> 负责人信息
	private static Map<Long, Map<String, Object>> getDepartmentAdminMap() {
		// Maps org id to {id, number, name} of a position marked isincharge; with two chargers for
		// one org, the later row overwrites the earlier one.
		Map<Long, Map<String, Object>> dptChargerMap = new HashMap<>();
		String selectFields = "id,user,user.number number,user.name name,org";
		QFilter filter = new QFilter("isincharge", "=", "1");
		QFilter[] filters = new QFilter[]{filter};
		try (DataSet ds = QueryServiceHelper.queryDataSet("kd.bos.servicehelper.user.UserServiceHelper.getDepartmentAdminMap",
				entityID_userposition, selectFields, filters, "")) {
			// The query uses an alias so "number" and "name" are read from the user, not from the
			// position.
			for (Row row : ds) {
				Map<String, Object> charger = new HashMap<>();
				charger.put("id", row.getLong(USER));
				charger.put(NUMBER, row.getString(NUMBER));
				charger.put("name", row.getString("name"));
				dptChargerMap.put(row.getLong(ORG), charger);
			}
		}
		return dptChargerMap;
	}

	private static List<Map<String, Object>> getAllUserChangeInfos(Map<Long, Map<String, Object>> dptChargerMap,
			boolean includeDptAdmin, boolean includeCompany) {
		// Builds one record per ordinary user (usertype "1") with type '1' and createtime as
		// changetime.
		List<Map<String, Object>> userChangeList = new ArrayList<>();
		String selectFields = "'1' as type,id,id user,createtime changetime,disabledate,fuid,number,name,phone,email,enable,entryentity.dpt.id dpt,entryentity.dpt.number dptnumber,entryentity.dpt.name dptname";
		QFilter userTypeFilter = new QFilter(USERTYPE, "=", "1");
		// Keeps only the main position: ispartjob = "0" or a null ispartjob, the latter covering
		// users without a position entry in the join.
		QFilter ispartjobFilter = new QFilter(ENTRYENTITY_ISPARTJOB, "=", "0");
		ispartjobFilter = ispartjobFilter.or(QFilter.isNull(ENTRYENTITY_ISPARTJOB));
		QFilter[] filters = new QFilter[]{userTypeFilter, ispartjobFilter};
		try (DataSet dataSet = QueryServiceHelper.queryDataSet("kd.bos.servicehelper.user.UserServiceHelper.getAllUserChangeInfos",
				entityID_user, selectFields, filters, "")) {
			// The DataSet stays open until genAllUserChangeInfo has consumed it.
			genAllUserChangeInfo(userChangeList, dataSet, dptChargerMap, includeDptAdmin, includeCompany);
		}
		return userChangeList;
	}

	private static List<Map<String, Object>> getUserChangeInfosByTime(String timestamp,
			Map<Long, Map<String, Object>> dptChargerMap, boolean includeDptAdmin, boolean includeCompany) {
		// Throws KDBizException when the text cannot be parsed; a string of any length other than
		// 10 or 19 becomes the current time.
		Date changetime = getChangeTime(timestamp);
		List<Map<String, Object>> userChangeList = new ArrayList<>();
		// Step one reads change log rows since the time, ordered by changetime; a LinkedHashMap
		// keyed by change id keeps that order for the output.
		String selectChangeFields = "id,type,user,changetime";
		QFilter changeTimeFilter = new QFilter(CHANGETIME, ">=", changetime);
		QFilter[] filters = new QFilter[]{changeTimeFilter};
		Set<Long> changeUserIds = new HashSet<>();
		Map<Long, Map<String, Object>> changeInfoMap = new LinkedHashMap<>();
		try (DataSet dataSet = QueryServiceHelper.queryDataSet("kd.bos.servicehelper.user.UserServiceHelper.getUserChangeInfosByTime.userchanger",
				entityID_userChange, selectChangeFields, filters, CHANGETIME)) {
			Map<String, Object> changeDataMap = null;
			for (Row row : dataSet) {
				long id = row.getLong("id");
				long userId = row.getLong(USER);
				changeUserIds.add(userId);
				changeDataMap = new HashMap<>();
				changeDataMap.put("id", id);
				changeDataMap.put(USER, userId);
				changeDataMap.put("type", row.get("type"));
				changeDataMap.put(CHANGETIME, row.get(CHANGETIME));
				changeInfoMap.put(id, changeDataMap);
			}
		}
		// No change rows means nothing to enrich, so an empty list is returned before the user
		// queries.
		if (changeUserIds.isEmpty()) {
			return userChangeList;
		}

		// The maps are sized to the number of distinct changed users; orgCompanyMap caches company
		// lookups per department across both user queries.
		int count = changeUserIds.size();
		Map<Long, Map<String, Object>> orgCompanyMap = new HashMap<>(count);
		Map<Long, Map<String, Object>> allUserInfoMap = new HashMap<>(count);
		Map<String, Object> userChangeInfoMap = null;
		String commonFields = "disabledate,fuid,number,name,phone,email,enable,entryentity.dpt.id dpt,entryentity.dpt.number dptnumber,entryentity.dpt.name dptname";
		String selectFields = "id,id user," + commonFields;
		QFilter idFilter = new QFilter("id", "in", changeUserIds);
		QFilter userTypeFilter = new QFilter(USERTYPE, "=", "1");
		filters = new QFilter[]{idFilter, userTypeFilter};
		// 当前用户数据，主任职优先
		try (DataSet dataSet1 = QueryServiceHelper.queryDataSet("kd.bos.servicehelper.user.UserServiceHelper.getUserChangeInfosByTime.user",
				entityID_user, selectFields, filters, ENTRYENTITY_ISPARTJOB)) {
			// Rows are ordered by ispartjob so the main position row of each user comes first;
			// only the first row per user is kept. E.g. rows (user 9, main) then (user 9,
			// part-time) keep the main one.
			List<Long> selectedUserIds = new ArrayList<>(count);
			for (Row row : dataSet1) {
				long userId = row.getLong(USER);
				if (selectedUserIds.contains(userId)) {
					continue;
				}
				selectedUserIds.add(userId);
				userChangeInfoMap = genChangedUserInfo(row, dptChargerMap, orgCompanyMap, includeDptAdmin, includeCompany);
				allUserInfoMap.put(userId, userChangeInfoMap);
			}
			// Users found in bos_user are removed so only users no longer present remain for the
			// history lookup.
			changeUserIds.removeAll(selectedUserIds);
		}

		// 已不存在的用户从历史表中取最近一次数据
		if (!changeUserIds.isEmpty()) {
			// The history entity stores the user id in a "user" column, so it is aliased to user
			// here to match genChangedUserInfo and the loop below.
			selectFields = "id,user user," + commonFields;
			idFilter = new QFilter(USER, "in", changeUserIds);
			userTypeFilter = new QFilter(USERTYPE, "=", "1");
			filters = new QFilter[]{idFilter, userTypeFilter};
			try (DataSet dataSet2 = QueryServiceHelper.queryDataSet("kd.bos.servicehelper.user.UserServiceHelper.getUserChangeInfosByTime.userHistory",
					"bos_user_history", selectFields, filters, "modifytime desc,entryentity.ispartjob")) {
				// Ordering by modifytime desc then ispartjob makes the first row per user the
				// latest snapshot's main position, and later rows for that user are skipped.
				List<Long> selectedUserIds = new ArrayList<>(count);
				for (Row row : dataSet2) {
					long userId = row.getLong(USER);
					if (selectedUserIds.contains(userId)) {
						continue;
					}
					selectedUserIds.add(userId);
					userChangeInfoMap = genChangedUserInfo(row, dptChargerMap, orgCompanyMap, includeDptAdmin, includeCompany);
					allUserInfoMap.put(userId, userChangeInfoMap);
				}
			}
		}
		// Each change row is emitted in changetime order, merged with whatever current or
		// historical user data was found; a change for a user found in neither source keeps only
		// id, type and changetime.
		genUserChangeInfo(userChangeList, changeInfoMap, allUserInfoMap);
		return userChangeList;
	}

	/**
	 * Chooses the pattern by length: 10 characters uses yyyy-MM-dd, 19 characters uses yyyy-MM-dd
	 * HH:mm:ss. A new SimpleDateFormat is created per call because that class is not thread-safe.
	 */
	private static Date getChangeTime(String timestamp) {
		Date changetime = null;
		try {
			if (timestamp.length() == 10) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				changetime = sdf.parse(timestamp);
			} else if (timestamp.length() == 19) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				changetime = sdf.parse(timestamp);
			} else {
				// A string of any other length, e.g. a 16-character value, is not rejected but
				// replaced by the current time, so such a query finds only changes from now on.
				changetime = new Date();
			}
			return changetime;
		} catch (ParseException e) {
			// The message prefixes the raw input so the log and the exception show which text
			// failed.
			String errorMsg = timestamp + ResManager.loadKDString("：查询时间解析失败，请确认格式是否正确（yyyy-MM-dd/yyyy-MM-dd HH:mm:ss）",
					"UserServiceHelper_0", BOS_SERVICEHELPER, new Object[0]);
			logger.info(errorMsg);
			throw new KDBizException(errorMsg);
		}
	}

	/**
	 * Converts snapshot rows into change records, one per user, plus a second record for each
	 * disabled user.
	 */
	private static void genAllUserChangeInfo(List<Map<String, Object>> userChangeList, DataSet dataSet,
			Map<Long, Map<String, Object>> dptChargerMap, boolean includeDptAdmin, boolean includeCompany) {
		Map<Long, Map<String, Object>> orgCompanyMap = new HashMap<>();
		Map<Long, Map<String, Object>> allUserChangeMap = new HashMap<>();
		Map<String, Object> userChangeInfoMap = null;
		// Iterating the DataSet consumes it; it can be read only once.
		for (Row row : dataSet) {
			long changeInfoId = row.getLong("id");
			// Dedup is keyed by the row's id column, which is the user id in this query, so extra
			// join rows for the same user are skipped.
			if (allUserChangeMap.containsKey(changeInfoId)) {
				continue;
			}
			userChangeInfoMap = genChangedUserInfo(row, dptChargerMap, orgCompanyMap, includeDptAdmin, includeCompany);
			// The output id is the user id as a String, overriding nothing set by
			// genChangedUserInfo since that method does not write "id".
			userChangeInfoMap.put("id", row.getString(USER));
			userChangeInfoMap.put("type", row.getString("type"));
			userChangeInfoMap.put(CHANGETIME, row.getDate(CHANGETIME));
			userChangeList.add(userChangeInfoMap);
			allUserChangeMap.put(changeInfoId, userChangeInfoMap);

			// 禁用的用户追加一条禁用记录
			if (!row.getBoolean(ENABLE)) {
				// The disable record is a copy of the first one, so later edits to either map do
				// not affect the other; e.g. a disabled user yields records of type 1 and type 4.
				Map<String, Object> disableUserMap = new HashMap<>(userChangeInfoMap);
				disableUserMap.put("type", "4");
				Date disabledate = row.getDate("disabledate");
				if (disabledate == null) {
					disabledate = new Date();
				}
				disableUserMap.put(CHANGETIME, disabledate);
				userChangeList.add(disableUserMap);
			}
		}
	}

	/**
	 * Output records start from the change row's id, type and changetime; the user data is then
	 * merged over them.
	 */
	private static void genUserChangeInfo(List<Map<String, Object>> userChangeList,
			Map<Long, Map<String, Object>> changeInfoMap, Map<Long, Map<String, Object>> allUserInfoMap) {
		Map<String, Object> userInfoMap = null;
		Map<String, Object> userChangeInfoMap = null;
		for (Map.Entry<Long, Map<String, Object>> changeEntry : changeInfoMap.entrySet()) {
			Map<String, Object> changeRow = changeEntry.getValue();
			userChangeInfoMap = new HashMap<>();
			userChangeInfoMap.put("id", changeRow.get(USER));
			userChangeInfoMap.put("type", changeRow.get("type"));
			userChangeInfoMap.put(CHANGETIME, changeRow.get(CHANGETIME));
			// The user value is converted through toString so both Long and other numeric types
			// map to the same key.
			long userId = Long.parseLong(changeRow.get(USER).toString());
			userInfoMap = allUserInfoMap.get(userId);
			if (userInfoMap != null) {
				// putAll runs after the change fields, so a user info key with the same name would
				// win; the keys produced by genChangedUserInfo do not overlap with id, type or
				// changetime.
				userChangeInfoMap.putAll(userInfoMap);
			}
			userChangeList.add(userChangeInfoMap);
		}
	}

	/**
	 * A null row yields an empty map instead of an exception.
	 */
	private static Map<String, Object> genChangedUserInfo(Row userRow, Map<Long, Map<String, Object>> dptChargerMap,
			Map<Long, Map<String, Object>> orgCompanyMap, boolean includeDptAdmin, boolean includeCompany) {
		Map<String, Object> userChangeInfoMap = new HashMap<>();
		// fuid is exposed under the key "uid".
		if (userRow != null) {
			userChangeInfoMap.put("uid", userRow.getString("fuid"));
			userChangeInfoMap.put(NUMBER, userRow.getString(NUMBER));
			userChangeInfoMap.put("name", userRow.getString("name"));
			userChangeInfoMap.put(PHONE, userRow.getString(PHONE));
			userChangeInfoMap.put("email", userRow.getString("email"));
			genUserChangeDeptInfo(userChangeInfoMap, userRow, dptChargerMap, orgCompanyMap, includeDptAdmin, includeCompany);
		}
		return userChangeInfoMap;
	}

	private static void genUserChangeDeptInfo(Map<String, Object> mapUser, Row row,
			Map<Long, Map<String, Object>> dptChargerMap, Map<Long, Map<String, Object>> orgCompanyMap,
			boolean includeDptAdmin, boolean includeCompany) {
		// A zero dpt id, i.e. no department on the row, leaves all department, charger and company
		// keys absent.
		long dptId = row.getLong("dpt");
		if (dptId == 0L) {
			return;
		}
		mapUser.put("dptId", dptId);
		mapUser.put("dpt", row.getString("dptname"));
		if (includeDptAdmin) {
			// Relies on dptChargerMap being non-null whenever includeDptAdmin is true, which
			// getUserChangeInfos guarantees.
			Map<String, Object> charger = dptChargerMap.get(dptId);
			if (charger != null) {
				mapUser.put("chargerName", charger.get("name"));
				mapUser.put("chargerNumber", charger.get(NUMBER));
			}
		}
		if (includeCompany) {
			// 部门所属公司缓存，未找到公司时缓存空map
			Map<String, Object> company = orgCompanyMap.get(dptId);
			// Only a cache miss calls OrgUnitServiceHelper.getCompanyfromOrg; each department is
			// resolved at most once per run.
			if (company == null) {
				company = OrgUnitServiceHelper.getCompanyfromOrg(dptId);
			}
			// A missing or empty company adds no company keys.
			if (company != null && !company.isEmpty()) {
				mapUser.put("companyName", company.get("name"));
				mapUser.put("companyId", company.get("id"));
			} else {
				// An empty map is cached for departments without a company so later rows for the
				// same department skip the remote lookup.
				company = new HashMap<>(0);
			}
			orgCompanyMap.put(dptId, company);
		}
	}

	/**
	 * 获取人员变更信息，包含部门负责人和公司
	 * @param timestamp
	 * @return
	 */
	public static List<Map<String, Object>> getUserChangeInfos(String timestamp) {
		// Convenience overload with both enrichment options on.
		boolean includeDptAdmin = true;
		boolean includeCompany = true;
		return getUserChangeInfos(timestamp, includeDptAdmin, includeCompany);
	}

	/**
	 * 新增一条用户变更记录
	 * @param userMap
	 * @return
	 */
	public boolean updateUserChange(Map<String, Object> userMap) {
		// Any failure, including during metadata lookup or save, is caught and reported as false
		// rather than thrown.
		try {
			MainEntityType dt = EntityMetadataCache.getDataEntityType(entityID_userChange);
			DynamicObject doOV = new DynamicObject(dt);
			MainEntityType metOV = EntityMetadataCache.getDataEntityType(entityID_userChange);
			doOV.set(USER, userMap.get(USER_ID));
			doOV.set(NUMBER, userMap.get(NUMBER));
			doOV.set(PHONE, userMap.get(PHONE));
			doOV.set(CHANGETIME, userMap.get("changeTime"));
			doOV.set("name", userMap.get("name"));
			doOV.set("type", userMap.get("changeType"));
			// Joins an existing transaction or starts one; the save failure marks it for rollback
			// and is rethrown so the outer catch returns false.
			try (TXHandle h = TX.beginRequired()) {
				try {
					BusinessDataWriter.save(metOV, new Object[]{doOV});
				} catch (Exception e) {
					h.markRollback();
					throw e;
				}
			}
			return true;
		} catch (Exception e) {
			e.getMessage();
			return false;
		}
	}

	/**
	 * 批量新增用户变更记录
	 * @param userMapList
	 * @return
	 */
	public boolean updateUserChange(List<Map<String, Object>> userMapList) {
		// A null or empty list returns false without touching storage.
		if (userMapList == null || userMapList.size() == 0) {
			return false;
		}
		MainEntityType dt = EntityMetadataCache.getDataEntityType(entityID_userChange);
		DynamicObject[] dataEntities = new DynamicObject[userMapList.size()];
		int index = 0;
		for (Map<String, Object> userMap : userMapList) {
			DynamicObject userChange = new DynamicObject(dt);
			userChange.set(USER, userMap.get(USER_ID));
			userChange.set(NUMBER, userMap.get(NUMBER));
			userChange.set(PHONE, userMap.get(PHONE));
			userChange.set(CHANGETIME, userMap.get("changeTime"));
			userChange.set("name", userMap.get("name"));
			userChange.set("type", userMap.get("changeType"));
			dataEntities[index++] = userChange;
		}
		// Unlike the single-record overload, exceptions from the save propagate to the caller.
		SaveServiceHelper.save(dataEntities);
		return true;
	}

	/**
	 * 根据用户id获取用户信息
	 * @param userID
	 * @return
	 */
	public static Map<String, Object> getUserInfoByID(long userID) {
		// Delegates to the batch version and returns the first map, or an empty map when the user
		// is not found.
		List<Map<String, Object>> userList = getUserInfoByID(Collections.singletonList(userID));
		if (userList.isEmpty()) {
			return new HashMap<>(0);
		}
		return userList.get(0);
	}

	/**
	 * 根据用户id批量获取用户信息
	 * @param userID
	 * @return
	 */
	public static List<Map<String, Object>> getUserInfoByID(List<Long> userID) {
		// Loads id, fuid, number, name, phone and email through the cache; missing ids are
		// silently dropped.
		QFilter filterUser = new QFilter("id", "in", userID);
		QFilter[] filterUsers = new QFilter[]{filterUser};
		String selectFileds = "id,fuid,number,name,phone,email";
		Map<Object, DynamicObject> userMap = BusinessDataServiceHelper.loadFromCache(entityID_user, selectFileds, filterUsers);
		if (CollectionUtils.isEmpty(userMap)) {
			return new ArrayList<>(0);
		}
		List<Map<String, Object>> userInfoLst = new ArrayList<>(userMap.size());
		Map<String, Object> userInfo = null;
		for (DynamicObject obj : userMap.values()) {
			userInfo = new HashMap<>(16);
			userInfo.put(USER_ID, obj.getLong("id"));
			userInfo.put("uid", obj.getString("fuid"));
			userInfo.put(NUMBER, obj.getString(NUMBER));
			userInfo.put("name", obj.getString("name"));
			userInfo.put(PHONE, obj.getString(PHONE));
			userInfo.put("email", obj.getString("email"));
			// Every map gets type "1", matching the usertype filter used by the change feeds.
			userInfo.put("type", "1");
			userInfoLst.add(userInfo);
		}
		return userInfoLst;
	}

	/**
	 * 根据用户id获取用户指定字段
	 * @param userID
	 * @param selector
	 * @return
	 */
	public static DynamicObject getUserInfoByID(Long userID, String selector) {
		// Loads a single bos_user object with only the selector's fields.
		return BusinessDataServiceHelper.loadSingle(userID, entityID_user, selector);
	}

	/**
	 * 获取系统默认主题
	 * @return
	 */
	public static Map<String, Object> getDefaultUIThemeNumAndVer() {
		// Reads the default theme through the cache and returns number, name, version (as a
		// String), thumbnail, color and background.
		Map<String, Object> theme = new HashMap<>();
		String themeNum = null;
		String themeName = null;
		Long themeVer = 0L;
		QFilter[] filters = null;
		QFilter isDefaultFilter = new QFilter("isdefault", "=", Boolean.TRUE);
		QFilter idFilter = new QFilter("id", "=", 1);
		// In galaxy run mode the theme with id 1 is taken; otherwise the one flagged isdefault.
		if (RunModeServiceHelper.isGalaxyMode()) {
			filters = new QFilter[]{idFilter};
		} else {
			filters = new QFilter[]{isDefaultFilter};
		}
		// No matching theme is an error, thrown as KDException with a localized message.
		DynamicObject themeObj = BusinessDataServiceHelper.loadSingleFromCache(entityID_uitheme, filters);
		if (themeObj == null) {
			throw new KDException(ResManager.loadKDString(NOT_SET_TOPIC, USER_SERVICE_HELPER_1, BOS_SERVICEHELPER, new Object[0]));
		}
		themeNum = themeObj.getString(NUMBER);
		themeName = themeObj.getString("name");
		themeVer = themeObj.getLong(VERSION);
		theme.put(THEME_NUM, themeNum);
		theme.put("themeName", themeName);
		theme.put(THEME_VER, themeVer.toString());
		theme.put(THUMBNAIL, themeObj.getString(THUMBNAIL));
		theme.put(COLOR, themeObj.getString(COLOR));
		theme.put(BACKGROUND, themeObj.getString(BACKGROUND));
		return theme;
	}

	/**
	 * 获取主题样式内容
	 * @param themeNum
	 * @return
	 */
	public static String getThemeCSS(String themeNum) {
		// Loads by number and returns the content of the first match; throws KDException when no
		// theme has that number.
		String css = null;
		String selectProperties = "id,content";
		QFilter numberFilter = new QFilter(NUMBER, "=", themeNum);
		QFilter[] filters = new QFilter[]{numberFilter};
		DynamicObject[] themeList = BusinessDataServiceHelper.load(entityID_uitheme, selectProperties, filters);
		if (themeList == null || themeList.length == 0) {
			throw new KDException(ResManager.loadKDString(NOT_SET_TOPIC, USER_SERVICE_HELPER_1, BOS_SERVICEHELPER, new Object[0]));
		}
		css = themeList[0].getString(CONTENT);
		return css;
	}

	/**
	 * 获取用户主题，未设置时返回默认主题
	 * @param userID
	 * @return
	 */
	public static Map<String, Object> getUserThemeNumAndVer(Long userID) {
		// Reads the user's theme row with the joined theme fields and returns the same keys as
		// getDefaultUIThemeNumAndVer.
		Map<String, Object> result = new HashMap<>();
		String themeNum = null;
		String themeName = null;
		Long themeVer = 0L;
		String selectProperties = "id,theme.id, theme.number, theme.name, theme.version,theme.thumbnail,theme.color,theme.background";
		QFilter userFilter = new QFilter(USER, "=", userID);
		QFilter[] filters = new QFilter[]{userFilter};
		// With no row for the user the system default theme is returned instead.
		DynamicObjectCollection userThemeCol = QueryServiceHelper.query(entityID_useruitheme, selectProperties, filters);
		if (userThemeCol == null || userThemeCol.size() == 0) {
			return getDefaultUIThemeNumAndVer();
		}
		// Only the first row is used if a user has several.
		DynamicObject userThemeInfo = userThemeCol.get(0);
		themeNum = userThemeInfo.getString("theme.number");
		themeName = userThemeInfo.getString("theme.name");
		themeVer = userThemeInfo.getLong("theme.version");
		result.put(THEME_NUM, themeNum);
		result.put("themeName", themeName);
		result.put(THEME_VER, themeVer.toString());
		result.put(THUMBNAIL, userThemeInfo.get("theme.thumbnail"));
		result.put(COLOR, userThemeInfo.get("theme.color"));
		result.put(BACKGROUND, userThemeInfo.get("theme.background"));
		return result;
	}

	/**
	 * 获取用户主题id，未设置时返回0
	 * @param userID
	 * @return
	 */
	public static Long getUserThemeID(Long userID) {
		// Returns 0 when the user has no theme row or the row has no theme.
		Long themeID = 0L;
		String selectProperties = ID_THEME_ID;
		QFilter userFilter = new QFilter(USER, "=", userID);
		QFilter[] filters = new QFilter[]{userFilter};
		DynamicObject[] userThemeList = BusinessDataServiceHelper.load(entityID_useruitheme, selectProperties, filters);
		if (userThemeList != null && userThemeList.length != 0) {
			DynamicObject userTheme = userThemeList[0];
			// The theme reference is read twice; its primary key is cast to Long.
			if (userTheme != null && userTheme.getDynamicObject(THEME) != null) {
				themeID = (Long) userTheme.getDynamicObject(THEME).getPkValue();
			}
		}
		return themeID;
	}

	/**
	 * 获取用户当前主题及全部主题
	 * @param userID
	 * @return
	 */
	public static Map<String, Object> getUserTheme(Long userID) {
		// Combines the user's current theme number and version with a list of every theme.
		Map<String, Object> userTheme = new HashMap<>();
		Map<String, Object> currentTheme = getUserThemeNumAndVer(userID);
		userTheme.put("currentTheme", currentTheme.get(THEME_NUM));
		userTheme.put("currentVersion", currentTheme.get(THEME_VER));

		List<Map> allThemes = new ArrayList<>();
		String selectProperties = "id,number,name,thumbnail,preview1,preview2,preview3,version";
		QFilter[] filters = null;
		// A null filter array loads all themes, enabled or not.
		DynamicObject[] themeList = BusinessDataServiceHelper.load(entityID_uitheme, selectProperties, filters);
		String number = null;
		String name = null;
		String thumbnail = null;
		String preview1 = null;
		String preview2 = null;
		String preview3 = null;
		Long version = 0L;
		Map<String, Object> theme = null;
		List<String> previewImgs = null;
		// The null check sits in the loop condition so a null array yields an empty list.
		for (int i = 0; themeList != null && i < themeList.length; i++) {
			number = themeList[i].getString(NUMBER);
			name = themeList[i].getString("name");
			thumbnail = themeList[i].getString(THUMBNAIL);
			preview1 = themeList[i].getString("preview1");
			preview2 = themeList[i].getString("preview2");
			preview3 = themeList[i].getString("preview3");
			version = themeList[i].getLong(VERSION);
			theme = new HashMap<>();
			previewImgs = new ArrayList<>();
			theme.put(THEME, number);
			theme.put("title", name);
			theme.put("img", thumbnail);
			// Only non-blank previews are listed; e.g. preview1 and preview3 set with preview2
			// blank gives two images in order.
			if (!StringUtils.isBlank(preview1)) {
				previewImgs.add(preview1);
			}
			if (!StringUtils.isBlank(preview2)) {
				previewImgs.add(preview2);
			}
			if (!StringUtils.isBlank(preview3)) {
				previewImgs.add(preview3);
			}
			theme.put("previewImg", previewImgs);
			theme.put(VERSION, version);
			allThemes.add(theme);
		}
		userTheme.put("allThemes", allThemes);
		return userTheme;
	}

	/**
	 * 按主题编码设置用户主题
	 * @param userID
	 * @param themeNumber
	 * @return 主题不存在时返回false
	 */
	public static boolean setUserTheme(Long userID, String themeNumber) {
		// Resolves the theme number first; an unknown number returns false before anything is
		// written.
		String selectProperties = "id";
		QFilter numberFilter = new QFilter(NUMBER, "=", themeNumber);
		QFilter[] filters = new QFilter[]{numberFilter};
		DynamicObject[] themeList = BusinessDataServiceHelper.load(entityID_uitheme, selectProperties, filters);
		// Only the first theme with the number is used.
		if (themeList == null || themeList.length == 0) {
			return false;
		}
		DynamicObject userTheme = null;
		selectProperties = ID_THEME_ID;
		QFilter userFilter = new QFilter(USER, "=", userID);
		filters = new QFilter[]{userFilter};
		DynamicObject[] userThemeList = BusinessDataServiceHelper.load(entityID_useruitheme, selectProperties, filters);
		// Updates the user's existing row if there is one, otherwise creates a new row with user
		// and theme set.
		if (userThemeList != null && userThemeList.length != 0) {
			userTheme = userThemeList[0];
			userTheme.set(THEME, themeList[0]);
		} else {
			DynamicObjectType useruithemeEntityType = EntityMetadataCache.getDataEntityType(entityID_useruitheme);
			userTheme = new DynamicObject(useruithemeEntityType);
			userTheme.set(USER, userID);
			userTheme.set(THEME, themeList[0]);
		}
		// Saves in a required transaction; an exception marks rollback and is rethrown to the
		// caller.
		try (TXHandle h = TX.beginRequired()) {
			try {
				SaveServiceHelper.save(new DynamicObject[]{userTheme});
			} catch (Exception e) {
				h.markRollback();
				throw e;
			}
		}
		return true;
	}

	/**
	 * 按主题id设置用户主题
	 * @param userID
	 * @param themeID
	 */
	public static void setUserTheme(Long userID, Long themeID) {
		// Same upsert as the number-based overload, but the theme id is set directly and is not
		// checked to exist.
		DynamicObject userTheme = null;
		String selectProperties = ID_THEME_ID;
		QFilter userFilter = new QFilter(USER, "=", userID);
		QFilter[] filters = new QFilter[]{userFilter};
		DynamicObject[] userThemeList = BusinessDataServiceHelper.load(entityID_useruitheme, selectProperties, filters);
		if (userThemeList != null && userThemeList.length != 0) {
			userTheme = userThemeList[0];
			userTheme.set(THEME, themeID);
		} else {
			DynamicObjectType useruithemeEntityType = EntityMetadataCache.getDataEntityType(entityID_useruitheme);
			userTheme = new DynamicObject(useruithemeEntityType);
			userTheme.set(USER, userID);
			userTheme.set(THEME, themeID);
		}
		// A failed save marks rollback and rethrows; there is no return value to signal failure.
		try (TXHandle h = TX.beginRequired()) {
			try {
				SaveServiceHelper.save(new DynamicObject[]{userTheme});
			} catch (Exception e) {
				h.markRollback();
				throw e;
			}
		}
	}

	/**
	 * 获取用户主题（含主题内容），未设置或主题已禁用时返回默认主题
	 * @param userID
	 * @return
	 */
	public static Map<String, Object> getUserThemeNumAndVerNew(Long userID) {
		// Returns name, parsed JSON content, color, number, background, ispreset as themetype and
		// version as ver.
		Map<String, Object> result = new HashMap<>();
		String selectProperties = "id,theme.id, theme.number, theme.name, theme.version,theme.thumbnail,theme.color,theme.background,theme.content,theme.ispreset,theme.enable";
		QFilter userFilter = new QFilter(USER, "=", userID);
		QFilter[] filters = new QFilter[]{userFilter};
		DynamicObjectCollection userThemeCol = QueryServiceHelper.query(entityID_useruitheme, selectProperties, filters);
		if (userThemeCol == null || userThemeCol.size() == 0) {
			return getDefaultUIThemeNumAndVerNew();
		}
		DynamicObject userThemeInfo = userThemeCol.get(0);
		// Any enable value other than "1", including null, falls back to the system default.
		String enable = userThemeInfo.getString("theme.enable");
		if (!"1".equals(enable)) {
			return getDefaultUIThemeNumAndVerNew();
		}
		String name = userThemeInfo.getString("theme.name");
		String content = userThemeInfo.getString("theme.content");
		result.put("name", name);
		// The stored content is parsed with fastjson and cast to Map, so content that is not a
		// JSON object fails with ClassCastException.
		Map mapContent = (Map) JSON.parse(content);
		result.put(CONTENT, mapContent);
		result.put(COLOR, userThemeInfo.get("theme.color"));
		result.put(NUMBER, userThemeInfo.getString("theme.number"));
		result.put(BACKGROUND, userThemeInfo.getString("theme.background"));
		result.put("themetype", userThemeInfo.getString("theme.ispreset"));
		result.put("ver", userThemeInfo.getString("theme.version"));
		return result;
	}

	/**
	 * 获取系统默认主题（含主题内容）
	 * @return
	 */
	public static Map<String, Object> getDefaultUIThemeNumAndVerNew() {
		// Same selection rule as getDefaultUIThemeNumAndVer, but returns the keys used by
		// getUserThemeNumAndVerNew.
		Map<String, Object> theme = new HashMap<>();
		String themeNum = null;
		String themeName = null;
		Long themeVer = 0L;
		QFilter[] filters = null;
		QFilter isDefaultFilter = new QFilter("isdefault", "=", true);
		QFilter idFilter = new QFilter("id", "=", 1);
		// Galaxy mode selects id 1; otherwise the isdefault flag.
		if (RunModeServiceHelper.isGalaxyMode()) {
			filters = new QFilter[]{idFilter};
		} else {
			filters = new QFilter[]{isDefaultFilter};
		}
		DynamicObject themeObj = BusinessDataServiceHelper.loadSingleFromCache(entityID_uitheme, filters);
		if (themeObj == null) {
			throw new KDException(ResManager.loadKDString(NOT_SET_TOPIC, USER_SERVICE_HELPER_1, BOS_SERVICEHELPER, new Object[0]));
		}
		themeNum = themeObj.getString(NUMBER);
		themeName = themeObj.getString("name");
		themeVer = themeObj.getLong(VERSION);
		theme.put("name", themeName);
		Map mapContent = (Map) JSON.parse(themeObj.getString(CONTENT));
		theme.put(CONTENT, mapContent);
		theme.put(COLOR, themeObj.getString(COLOR));
		theme.put(NUMBER, themeObj.getString(NUMBER));
		theme.put(BACKGROUND, themeObj.getString(BACKGROUND));
		theme.put("themetype", themeObj.getString("ispreset"));
		theme.put("ver", themeObj.getString(VERSION));
		return theme;
	}

	/**
	 * 获取全部启用的主题
	 * @return
	 */
	public static DynamicObject[] getDefaultUIThemeNumAndVerList() {
		// Only themes with enable = "1" are returned, with their content loaded.
		QFilter[] filters = new QFilter[]{new QFilter(ENABLE, "=", "1")};
		return BusinessDataServiceHelper.load(entityID_uitheme,
				"id,number, name, version,thumbnail,color,background,content,isdefault", filters);
	}

	/**
	 * 切换当前会话的默认组织
	 * @param defaultOrgID
	 */
	public static void switchUserDefaultOrg(long defaultOrgID) {
		// Zero means "no org" and leaves the session untouched.
		if (defaultOrgID == 0) {
			return;
		}
		SessionManager.editOrgSession(String.valueOf(defaultOrgID));
	}

	/**
	 * 获取用户默认组织，未设置时返回0
	 * @param userID
	 * @return
	 */
	public static long getUserDefaultOrgID(long userID) {
		// Returns 0 when no default-org row exists or its org field is empty.
		DynamicObject defaultOrgObj = loadUserDefaultOrg(userID);
		if (defaultOrgObj == null) {
			return 0L;
		}
		Object orgObj = defaultOrgObj.get(ORG);
		if (orgObj == null) {
			return 0L;
		}
		// The org field may come back as a referenced object or as a raw id, so both forms are
		// handled.
		if (orgObj instanceof DynamicObject) {
			return ((DynamicObject) orgObj).getLong("id");
		}
		return defaultOrgObj.getLong(ORG);
	}

	/**
	 * 设置用户默认组织
	 * @param userID
	 * @param defaultOrgID
	 */
	public static void setUserDefaultOrg(long userID, long defaultOrgID) {
		// Creates a row for the user when none exists, then sets or overwrites the org on it.
		DynamicObject defaultOrgObj = loadUserDefaultOrg(userID);
		if (defaultOrgObj == null) {
			defaultOrgObj = BusinessDataServiceHelper.newDynamicObject(ENTITY_USER_DEFAULT_ORG);
			defaultOrgObj.set(USER, userID);
		}
		// The org id is not checked here; defaultOrgID 0 is written as given.
		defaultOrgObj.set(ORG, defaultOrgID);
		DynamicObject[] dataEntities = new DynamicObject[]{defaultOrgObj};
		try (TXHandle h = TX.beginRequired()) {
			try {
				SaveServiceHelper.save(dataEntities);
			} catch (Exception e) {
				h.markRollback();
				throw e;
			}
		}
	}

	/**
	 * Loads only the org field; with several rows for one user the first is returned.
	 */
	private static DynamicObject loadUserDefaultOrg(long userID) {
		QFilter userFilter = new QFilter(USER, "=", userID);
		QFilter[] filters = new QFilter[]{userFilter};
		DynamicObject[] defaultOrgArr = BusinessDataServiceHelper.load(ENTITY_USER_DEFAULT_ORG, ORG, filters);
		DynamicObject defaultOrgObj = null;
		if (defaultOrgArr != null && defaultOrgArr.length > 0) {
			defaultOrgObj = defaultOrgArr[0];
		}
		return defaultOrgObj;
	}

	/**
	 * 判断用户是否属于组织（含下级组织）
	 * @param userId
	 * @param orgId
	 * @return
	 */
	public static boolean isUserBelongTo(Long userId, Long orgId) {
		// Checks sub-organizations too.
		return isUserBelongTo(userId, orgId, true);
	}

	/**
	 * 判断用户是否属于组织
	 * @param userId
	 * @param orgId
	 * @param checkBelongToSubOrg 是否判断任职组织为该组织的下级
	 * @return
	 */
	public static boolean isUserBelongTo(Long userId, Long orgId, boolean checkBelongToSubOrg) {
		// Scans the user's positions and returns true on the first exact org match or, when
		// enabled, the first position org below orgId.
		boolean isUserBelongTo = false;
		QFilter userIDFilter = new QFilter(USER, "=", userId);
		String selectFields = "id, org.id orgid";
		QFilter[] filters = null;
		filters = new QFilter[]{userIDFilter};
		// A user without positions is logged and reported as not belonging.
		DynamicObjectCollection userpositionCol = QueryServiceHelper.query(entityID_userposition, selectFields, filters);
		if (userpositionCol == null || userpositionCol.size() == 0) {
			logger.info("异常，人员没有任职信息");
			return isUserBelongTo;
		}
		Long orgIdTemp = null;
		boolean isOrgBelongTo = false;
		for (DynamicObject userposition : userpositionCol) {
			orgIdTemp = userposition.getLong("orgid");
			isOrgBelongTo = false;
			// Long.equals compares values, so different boxed instances of the same id still
			// match.
			if (orgId.equals(orgIdTemp)) {
				isUserBelongTo = true;
				break;
			}
			// Without sub-org checking only exact matches count.
			if (!checkBelongToSubOrg) {
				continue;
			}
			// Asks OrgViewServiceHelper with view "01" whether the position org is under orgId.
			isOrgBelongTo = OrgViewServiceHelper.isSubOrg("01", orgIdTemp, orgId);
			if (isOrgBelongTo) {
				isUserBelongTo = true;
				break;
			}
		}
		return isUserBelongTo;
	}

	/**
	 * 判断用户是否启用，用户不存在时返回false
	 * @param userId
	 * @return
	 */
	public static boolean isUserEnable(long userId) {
		// Unknown users are absent from the map only if the id was not pre-filled, so the null
		// check mostly guards unusual keys.
		Map<Long, Boolean> enableMap = isUserEnable(Collections.singletonList(userId));
		Boolean enable = enableMap.get(userId);
		if (enable == null) {
			return false;
		}
		return enable;
	}

	/**
	 * 批量判断用户是否启用，用户不存在时为false
	 * @param userIds
	 * @return
	 */
	public static Map<Long, Boolean> isUserEnable(List<Long> userIds) {
		// Null or empty input returns an empty map without querying.
		if (userIds == null || userIds.isEmpty()) {
			return new HashMap<>(0);
		}
		Map<Long, Boolean> enableMap = new HashMap<>(userIds.size());
		// Every requested id starts as false so users missing from bos_user stay false; e.g. [3,
		// 4] with only 3 existing and enabled gives {3: true, 4: false}.
		for (Long l : userIds) {
			long userId = l;
			enableMap.put(userId, false);
		}
		String selectFields = "id,enable";
		QFilter idFilter = new QFilter("id", "in", userIds);
		QFilter[] filters = new QFilter[]{idFilter};
		// Found users overwrite the default with their enable value.
		DynamicObjectCollection userCol = QueryServiceHelper.query(entityID_user, selectFields, filters);
		if (userCol != null && !userCol.isEmpty()) {
			for (DynamicObject user : userCol) {
				enableMap.put(user.getLong("id"), user.getBoolean(ENABLE));
			}
		}
		return enableMap;
	}

	/**
	 * 获取用户主任职的职位
	 * @param userId
	 * @return
	 */
	public static String getUserMainJob(long userId) {
		// Reads the position of the user's non-part-time entries.
		String selectFields = "id,entryentity.position position";
		QFilter idFilter = new QFilter("id", "=", userId);
		QFilter mainFilter = new QFilter(ENTRYENTITY_ISPARTJOB, "=", Boolean.FALSE);
		QFilter[] filters = new QFilter[]{idFilter, mainFilter};
		DynamicObjectCollection userCol = QueryServiceHelper.query(entityID_user, selectFields, filters);
		if (userCol == null || userCol.isEmpty()) {
			return "";
		}
		// Returns the first matching row's position, or an empty string when the user has no main
		// entry.
		return userCol.get(0).getString("position");
	}

	/**
	 * 批量获取用户主任职的职位
	 * @param userIds
	 * @return
	 */
	public static Map<Long, String> getUserMainJob(List<Long> userIds) {
		// Same as the single-user overload for a batch; a user with several main entries keeps the
		// last row's position.
		String selectFields = "id,entryentity.position position";
		QFilter idFilter = new QFilter("id", "in", userIds);
		QFilter mainFilter = new QFilter(ENTRYENTITY_ISPARTJOB, "=", Boolean.FALSE);
		QFilter[] filters = new QFilter[]{idFilter, mainFilter};
		DynamicObjectCollection userCol = QueryServiceHelper.query(entityID_user, selectFields, filters);
		if (userCol == null || userCol.isEmpty()) {
			return new HashMap<>(0);
		}
		Map<Long, String> userJobMap = new HashMap<>(userCol.size());
		for (DynamicObject user : userCol) {
			userJobMap.put(user.getLong("id"), user.getString("position"));
		}
		return userJobMap;
	}
    
    /**
     * 获取用户间接上级用户列表，间接上级指所在的部门负责人的直接上级
     * <p>
     *     （1）用户是所在组织负责人，则取上级组织的上级组织的负责人
     *     （2）用户不是负责人，则取上级组织的负责人
     *     （3）组织没有负责人时返回空列表，没有上级组织时返回本组织负责人
     * </p>
     * @param userId
     * @return
     */
    public static List<Map<String, Object>> getUserIndirectSuperior(String formId, long userId, long orgId, Date bizDate) {
    	// The org view id is resolved from formId for view type "01" and is used for all superior
    	// lookups.
    	List<Map<String, Object>> directorList = new ArrayList<>();
    	//去计算主任职的负责人
    	long viewId = OrgUnitServiceHelper.getOrgViewIdByFormId("01", formId);
    	// A null business date is replaced by Utils.getDate(0).
    	if(bizDate ==  null){
    		bizDate = Utils.getDate(0); 
    	}
    	// 当前用户所在部门的负责人
		List<Long> userIds = new ArrayList<>();
		// getOrgDirector also fills userIds with the charger ids, which the membership test below
		// relies on.
		directorList = getOrgDirector(orgId, userIds);
		if(Utils.isListEmpty(directorList)){
			// 组织本身没有负责人，返回空列表
			return new ArrayList<>(0);
		}
		
		// With no superior org, the current org's chargers are returned.
		long superiorOrgId = OrgUnitServiceHelper.getOrgSuperior(viewId, orgId, bizDate);
		if(superiorOrgId == 0){
			// 没有上级返回本组织负责人
			return directorList;
		}
		
		// Example: user in org A with superior B, and B's superior C. If the user is a charger of
		// A the result is C's chargers, or A's if C is absent; otherwise it is B's chargers.
		if(userIds.contains(userId)){
			// 自己是负责人，取得上级组织的上级
			long indirectSuperiorOrgId = OrgUnitServiceHelper.getOrgSuperior(viewId, superiorOrgId, bizDate);
			if(indirectSuperiorOrgId != 0){
				directorList = getOrgDirector(indirectSuperiorOrgId, userIds);
			}
		}else{
			// 不是负责人，取上级组织的负责人
			directorList = getOrgDirector(superiorOrgId, userIds);
		}
		return directorList;
    }

    /**
     * 获取用户的直接上级用户，同级指在同一所在的部门下的负责人
     * 
     * @param userId
     * @return
     */
    public static List<Map<String, Object>> getUserSuperior(String formId, long userId, long orgId, Date bizDate) {
    	// Same setup as getUserIndirectSuperior; a user who is not a charger of orgId gets orgId's
    	// chargers as the direct superiors.
    	List<Map<String, Object>> directorList = new ArrayList<>();
    	//去计算主任职的负责人
    	long viewId = OrgUnitServiceHelper.getOrgViewIdByFormId("01", formId);
    	if(bizDate ==  null){
    		bizDate = Utils.getDate(0); 
    	}
    	// 当前用户所在部门的负责人
		List<Long> userIds = new ArrayList<>();
		directorList = getOrgDirector(orgId, userIds);
		if(Utils.isListEmpty(directorList)){
			// 组织本身没有负责人，返回空列表
			return new ArrayList<>(0);
		}
		
		// A charger's superiors are the chargers of the superior org; with no superior org the
		// current org's chargers are returned.
		if(userIds.contains(userId)){
			// 自己是负责人，取得自己的上级，
			long superiorOrgId = OrgUnitServiceHelper.getOrgSuperior(viewId, orgId, bizDate);
			if(superiorOrgId == 0){
				// 自己无上级，返回自己
				return directorList;
			}else{
				// 自己的上级，到负责人
				directorList = getOrgDirector(superiorOrgId, userIds);
			}
		}
		return directorList;
    }
    
    /**
     * Returns one map per in-charge position in the org with user, username, org, orgName, enable
     * and ispartjob. The ids are appended to userIds as a side output when the list is not null.
     */
    private static List<Map<String, Object>> getOrgDirector(long orgId,  List<Long> userIds ){
    	List<Map<String, Object>> directorList = new ArrayList<>();
    	String user_selectfield = "id,name,enable,entryentity.ispartjob ispartjob,entryentity.dpt.name orgName"; 
		// Matches part-time as well as main positions, and the ispartjob value is passed back so
		// callers can tell them apart.
		QFilter f1 = new QFilter("entryentity.dpt", "=", orgId);
    	QFilter f2 = new QFilter(ENTRYENTITY_ISINCHARGE, "=", true);

		DynamicObjectCollection userPosCol = QueryServiceHelper.query(entityID_user, user_selectfield, new QFilter[]{f1, f2});
		if(Utils.isListEmpty(userPosCol)){
			return new ArrayList<>(0);
		}
		for(DynamicObject userPos: userPosCol){
			Map<String, Object> userMap = new HashMap<>();
			long userId = userPos.getLong("id");
			// The list is appended to, not cleared, so ids from earlier calls stay in it.
			if (userIds != null) {
				userIds.add(userId);
			}
			userMap.put(USER, userId);
			userMap.put("username", userPos.getString("name"));
			userMap.put(ORG, orgId);
			userMap.put("orgName", userPos.getString("orgName"));
			userMap.put(ENABLE, userPos.getBoolean(ENABLE));// 用于提示
			userMap.put("ispartjob", userPos.getBoolean("ispartjob"));
			directorList.add(userMap);
		}
		
		return directorList;
    }
    
    
    /**
     * 获取用户负责的组织在限定层级内的下级组织中的其他用户
     * 
     * @param userId 用户id
     * @param limitLevel 下级层级
     * @return
     */
    public static List<Long> getUserSubordinate(long userId, int limitLevel) {
    	// A zero user or negative level returns an empty list.
    	if (userId == 0 || limitLevel < 0) {
			return new ArrayList<>(0);
		}
    	
    	String orgId_Selectfield = "id,org";
		QFilter userFilter = new QFilter(USER, "=", userId);
		QFilter isinchargeFilter = new QFilter("isincharge", "=", true);
		// Only orgs where the user's position is marked isincharge count; a user who manages
		// nothing has no subordinates.
		DynamicObjectCollection userDptCol = QueryServiceHelper.query(entityID_userposition, orgId_Selectfield, new QFilter[]{userFilter,isinchargeFilter});
		if(Utils.isListEmpty(userDptCol)){
			return new ArrayList<>(0);
		}
		List<Long> chargeOrgList = new ArrayList<>();
		for (DynamicObject dptObj : userDptCol) {
			chargeOrgList.add(dptObj.getLong(ORG));
		}
		
		// Expands the managed orgs down by at most limitLevel levels via
		// OrgUnitServiceHelper.getSubOrgLimitLevel.
		List<Long> subOrgIds = OrgUnitServiceHelper.getSubOrgLimitLevel(chargeOrgList, limitLevel, true);
		// 查询下级
		QFilter dptFilter = new QFilter("entryentity.dpt", "in", subOrgIds);
		// The user is excluded, but other managers in those orgs are included.
		QFilter idFilter = new QFilter("id", "!=", userId);

		DynamicObjectCollection userCol = QueryServiceHelper.query(entityID_user, "id", new QFilter[]{dptFilter, idFilter});
		if(Utils.isListEmpty(userCol)){
			return new ArrayList<>(0); 
		}
		List<Long> subordinateIds = new ArrayList<>(userCol.size());
		for (DynamicObject user : userCol) {
			subordinateIds.add(user.getLong("id"));
		}
		return subordinateIds;
    }


    /**
     * 判断用户是否为首次登录
     * @param userId
     * @return
     */
    public static Boolean isFirstLogin(Long userId) {
    	// A zero id is reported as not first login without querying.
    	boolean isFirstLogin = false;
    	if (userId.equals(0L)) {
			return isFirstLogin;
		}
    	
    	String selectFields = "id,isfirstlogin";
    	QFilter userFilter = new QFilter(USER, "=", userId);
    	QFilter[] filters = new QFilter[]{userFilter};
    	DynamicObjectCollection userCol = QueryServiceHelper.query("bos_user_isfirstlogin", selectFields, filters);
    	// 没有登录记录即为首次登录
    	if(Utils.isListEmpty(userCol)){
			// No record in bos_user_isfirstlogin means the user has never logged in, so true is
			// returned.
			isFirstLogin = true;
			return isFirstLogin;
		}
    	// Otherwise the stored flag decides.
    	isFirstLogin = userCol.get(0).getBoolean(IS_FIRSTLOGIN);
    	return isFirstLogin;
    }
    
    /**
     * 更新用户首次登录标志
     * @param userId
     */
    public static void updateFirstLoginFlag(Long userId) {
    	// Zero ids are ignored.
    	if (userId.equals(0L)) {
			return;
		}
    	
    	String selectFields = "id,isfirstlogin";
    	QFilter userFilter = new QFilter(USER, "=", userId);
    	QFilter[] filters = new QFilter[]{userFilter};
    	// Creates the flag row if missing, otherwise updates the first one; both paths store "0"
    	// so isFirstLogin then returns false.
    	DynamicObject[] userCol = BusinessDataServiceHelper.load("bos_user_isfirstlogin", selectFields, filters);
    	if(null == userCol || userCol.length == 0){
    		DynamicObject newdoc = BusinessDataServiceHelper.newDynamicObject("bos_user_isfirstlogin");
    		newdoc.set(USER, userId);
    		newdoc.set(IS_FIRSTLOGIN, "0");
    		DynamicObject[] forSaveArr = new DynamicObject[] {newdoc};
    		SaveServiceHelper.save(forSaveArr);
		}else{
			userCol[0].set(IS_FIRSTLOGIN, "0");
			DynamicObject[] forSaveArr = new DynamicObject[] {userCol[0]};
    		SaveServiceHelper.save(forSaveArr);
		}
    }


	/**
	 * 获取登录用户所在的所有部门
	 * @param userId
	 * @return
	 */
	public static List<Long> getAllDepartmentByUserId(long userId) {
		// Zero returns an empty list without querying.
		if (userId == 0) {
			return new ArrayList<>(0);
		}
		// Reads every position org of the user from bos_userposition, main and part-time, in query
		// order.
		String selectFields = "id,org";
		QFilter idFilter = new QFilter(USER, "=", userId);
		QFilter[] filters = new QFilter[]{idFilter};
		DynamicObjectCollection dptCol = QueryServiceHelper.query(entityID_userposition, selectFields, filters);
		if(dptCol == null || dptCol.isEmpty()){
			return new ArrayList<>(0);
		}
		List<Long> dptIds = new ArrayList<>(dptCol.size());
		for (DynamicObject dptObj : dptCol) {
			dptIds.add(dptObj.getLong(ORG));
		}
		return dptIds;
	}

    /**
     * Checks the new password against the strategy of the current request user, then stores it
     * salted for userId without touching the password history.
     */
    public static Map<String, Object> changePsw(long userId, String password) {
		Map<String, Object> map = new HashMap<>();
		map = verifyPSWStrategy(password);
		// Proceeds when success is true or not a Boolean; a failed check returns the validation
		// map with its message unchanged.
		if (!(map.get(SUCCESS) instanceof Boolean) || (Boolean) map.get(SUCCESS)) {
			// 新密码策略校验
			DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(entityID_user,
					"password", new QFilter[]{new QFilter("id", "=", userId)});
			// A missing user yields success false with a "user not found" message.
			if (dynamicObjects == null || dynamicObjects.length == 0) {
				map.put(SUCCESS, Boolean.FALSE);
				map.put("msg", ResManager.loadKDString("未找到用户", "UserServiceHelper_2", BOS_SERVICEHELPER, new Object[0]));

			} else {
				// 密文密码
				String psw = PasswordEncryptUtil.getEncryptePasswordWithSalt(password);
				// Only the password field was loaded, so only it is written back.
				DynamicObject dynamicObject = dynamicObjects[0];
				dynamicObject.set("password", psw);
				BusinessDataServiceHelper.save(dynamicObject.getDataEntityType(), new DynamicObject[]{dynamicObject});
				map.put(SUCCESS, Boolean.TRUE);
			}
		}
		return map;
	}

    /**
     * 修改密码
     *
     * @param userId
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @return {msg, success}
     */
    public static Map<String, Object> changePsw(long userId, String oldPassword, String newPassword) {
        // Loads the user, verifies the old password, stores the new salted password, appends it to
        // the history and stamps the effective date.
        Map<String, Object> map = new HashMap<>();
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, entityID_user);
        if (user == null) {
            map.put(SUCCESS, Boolean.FALSE);
            map.put("msg", ResManager.loadKDString("未找到用户", "UserServiceHelper_2", BOS_SERVICEHELPER, new Object[0]));
            return map;
        }
        // 验证旧密码 EncryptUtils.encryptPSW
        String oldPswStr = EncryptUtils.encryptPSW(oldPassword);
        String dbPsw = user.getString("password");
        // The old password passes if it matches either the EncryptUtils hash or the salted
        // PasswordEncryptUtil check, so both stored formats are accepted.
        if (!oldPswStr.equals(dbPsw) && !PasswordEncryptUtil.checkPassword(oldPassword, dbPsw)) {
            map.put(SUCCESS, Boolean.FALSE);
            map.put("msg", ResManager.loadKDString("旧密码错误，请重新输入", "UserServiceHelper_3", BOS_SERVICEHELPER, new Object[0]));
            return map;
        }

        //保存新密码
        String newPswStr = PasswordEncryptUtil.getEncryptePasswordWithSalt(newPassword);
        // The new password is stored salted, and that same string is appended to the history.
        user.set("password", newPswStr);

        // The history is a comma-separated list of stored passwords.
        String pswHisStr = user.get(PSWHISSTR).toString();
        String[] pswHisStrs = pswHisStr.split(",");

        // A blank or single-space history is replaced by just the new entry.
        if (StringUtils.isBlank(user.getString(PSWHISSTR)) || " ".equals(user.getString(PSWHISSTR))) {
            user.set(PSWHISSTR, newPswStr);
        } else {
            // 密码历史上限10个：10以内直接添加新密码，
            // 否则删除历史列表中的首个密码，再添加新密码。
            if (pswHisStrs.length < 10) {
                // Up to nine existing entries, the new one is appended.
                user.set(PSWHISSTR, pswHisStr + "," + newPswStr);
            } else {
                // 删除 历史密码首个
                pswHisStrs[0] = "";
                // At ten or more entries the first is blanked, the join then starts with a comma
                // that substring(1) removes, and the new one is appended; e.g. h1..h10 becomes
                // h2..h10 plus the new entry, still ten.
                pswHisStr = String.join(",", pswHisStrs).substring(1);
                user.set(PSWHISSTR, pswHisStr + "," + newPswStr);
            }
        }
        // Resets the password effective date to now.
        user.set("psweffectivedate", new Date());

        // Saves the whole loaded user object.
        BusinessDataServiceHelper.save(user.getDataEntityType(), new Object[]{user});

        map.put(SUCCESS, Boolean.TRUE);
        map.put("msg", ResManager.loadKDString("修改密码成功", "UserServiceHelper_4", BOS_SERVICEHELPER, new Object[0]));
        return map;
    }

    /**
     * 根据当前用户的密码策略验证新密码
     *
     * @param password
     * @return
     */
    public static Map<String, Object> verifyPSWStrategy(String password) {
        Map<String, Object> map = new HashMap<>();
        // The strategy comes from the current request user, not from any user passed to the
        // callers.
        String userId = RequestContext.get().getUserId();
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, entityID_user);
        String pswStrategyID = user.getString("pswstrategy.id");
        // A blank or "0" strategy id falls back to a fixed strategy id.
        if(StringUtils.isBlank(pswStrategyID) || "0".equals(pswStrategyID)) {
        	pswStrategyID = "338333884850648064";
        }
        DynamicObject pswStrategy;
        // A strategy that cannot be loaded ends the check with success false.
        try {
        	 pswStrategy = BusinessDataServiceHelper.loadSingle(pswStrategyID, "perm_pswstrategy");
        }catch(Exception e) {
        	map.put(SUCCESS, Boolean.FALSE);
        	map.put("msg", ResManager.loadKDString("密码策略不存在", "UserServiceHelper_5", BOS_SERVICEHELPER, new Object[0]));
        	return map;
        }
        // Length must lie between the strategy's minlength and 20; e.g. minlength 8 and a
        // 5-character password fails with "8 to 20". A minlength of exactly 20 gets its own
        // message.
        if ((password.length() < (pswStrategy.getInt(MIN_LENGTH) )) || (password.length() > 20)) {
			if (pswStrategy.getInt(MIN_LENGTH) == 20) {
				map.put(SUCCESS, Boolean.FALSE);
				map.put("msg", ResManager.loadKDString("新密码长度应为20位", "UserServiceHelper_6", BOS_SERVICEHELPER, new Object[0]));
				return map;
			}
			map.put(SUCCESS, Boolean.FALSE);
			map.put("msg", ResManager.loadKDString("新密码长度应在", "UserServiceHelper_7", BOS_SERVICEHELPER, new Object[0])
					+ pswStrategy.get(MIN_LENGTH) + ResManager.loadKDString("到20位", "UserServiceHelper_8", BOS_SERVICEHELPER, new Object[0]));
			return map;

		}
		// Each enabled rule adds one regex check, run in the order digits, letters, special
		// characters; the first failure returns.
		if (pswStrategy.getBoolean("isnumber")) {
			// 新密码应包含数字
			String regEx = "[0-9]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(password);
			if (!m.find()) {
				map.put(SUCCESS, Boolean.FALSE);
				map.put("msg", ResManager.loadKDString("新密码需要包含数字", "UserServiceHelper_9", BOS_SERVICEHELPER, new Object[0]));
				return map;
			}
		}
        if (pswStrategy.getBoolean("isletter")) {
            // 新密码应包含字母
            String regEx = "[A-Za-z]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(password);
            if (!m.find()) {
                map.put(SUCCESS, Boolean.FALSE);
                map.put("msg", ResManager.loadKDString("新密码需要包含字母", "UserServiceHelper_10", BOS_SERVICEHELPER, new Object[0]));
                return map;
            }
        }
        // The special set covers ASCII punctuation and full-width punctuation.
        if (pswStrategy.getBoolean("isspecial")) {
            // 新密码应包含特殊字符
            String regEx = "[`~!@#$%^&*()—_+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(password);
            if (!m.find()) {
                map.put(SUCCESS, Boolean.FALSE);
                map.put("msg", ResManager.loadKDString("新密码需要包含特殊字符", "UserServiceHelper_11", BOS_SERVICEHELPER, new Object[0]));
                return map;
            }
        }
        // A repeattimes of 0 or less skips the history comparison.
        if (pswStrategy.getInt(REPEATTIMES) > 0) {
        	String pswHisStr = user.getString(PSWHISSTR);
        	String[] pswHisStrs = pswHisStr.split(",");
        	String PswStr = EncryptUtils.encryptPSW(password);
            // 比较输入密码跟最近几次历史密码是否一致。
        	int currPswIndex = 0;
        	// Checks the newest repeattimes entries from the end of the history; e.g. 3 against 5
        	// entries compares indices 4, 3 and 2.
        	for (int i = 0; i < pswStrategy.getInt(REPEATTIMES); i++) {
        		currPswIndex = pswHisStrs.length - 1 - i;
        		// A short history clamps the index to 0; e.g. 3 against 2 entries checks indices
        		// 1, 0 and 0 again.
        		if(currPswIndex < 0) {
        			currPswIndex = 0;
        		}
            	// Matches either the unsalted EncryptUtils hash or a salted entry.
            	if (StringUtils.equals(PswStr, pswHisStrs[currPswIndex]) || PasswordEncryptUtil.checkPassword(password, pswHisStrs[currPswIndex])) {
            		map.put(SUCCESS, Boolean.FALSE);
                    map.put("msg", ResManager.loadKDString("新密码不能与前", "UserServiceHelper_12", BOS_SERVICEHELPER, new Object[0])
                    		+pswStrategy.getInt(REPEATTIMES)+
                    		ResManager.loadKDString("次旧密码一致", "UserServiceHelper_13", BOS_SERVICEHELPER, new Object[0]));
                    return map;
            	} 
            } 
        }
        // Reaching the end means every enabled rule passed.
        map.put(SUCCESS, Boolean.TRUE);
        map.put("msg", ResManager.loadKDString("密码策略验证通过", "UserServiceHelper_14", BOS_SERVICEHELPER, new Object[0]));
        return map;
    }

	/**
	 * 新增用户
	 * 
	 * @param userList
	 */
	public static void add(List<UserParam> userList) {
		// This and the following write and read methods pass the arguments straight to
		// IUserService; validation and results are the service's.
		IUserService userService = ServiceFactory.getService(IUserService.class);
		userService.add(userList);
	}

	public static void update(List<UserParam> userList) {
		IUserService userService = ServiceFactory.getService(IUserService.class);
		userService.update(userList);
	}

	public static void delete(List<UserParam> userList) {
		IUserService userService = ServiceFactory.getService(IUserService.class);
		userService.delete(userList);
	}

	public static void enable(List<UserParam> userList) {
		IUserService userService = ServiceFactory.getService(IUserService.class);
		userService.enable(userList);
	}

	public static void disable(List<UserParam> userList) {
		IUserService userService = ServiceFactory.getService(IUserService.class);
		userService.disable(userList);
	}

	public static void enableHR(List<UserParam> userList) {
		IUserService userService = ServiceFactory.getService(IUserService.class);
		userService.enableHR(userList);
	}

	public static void disableHR(List<UserParam> userList) {
		IUserService userService = ServiceFactory.getService(IUserService.class);
		userService.disableHR(userList);
	}

	public static void updatePosition(List<UserParam> userList) {
		IUserService userService = ServiceFactory.getService(IUserService.class);
		userService.updatePosition(userList);
	}

	public static List<Map<String, Object>> get(List<Long> userIds) {
		IUserService userService = ServiceFactory.getService(IUserService.class);
		return userService.get(userIds);
	}

	public static List<Map<String, Object>> get(List<Long> userIds, String[] properties, String[] jobProperties) {
		IUserService userService = ServiceFactory.getService(IUserService.class);
		return userService.get(userIds, properties, jobProperties);
	}

	public static List<Map<String, Object>> getPosition(List<Long> userIds) {
		IUserService userService = ServiceFactory.getService(IUserService.class);
		return userService.getPosition(userIds);
	}
	
	/**
	 * 
	 * @param orgId 部门id
	 * @param userId 用户id
	 * @param queryType 查询类型
	 * @param userIds 返回用户id列表
	 * @return 错误消息
	 */
	@Deprecated
	public static String getPerson(long orgId, long userId, PersonQueryType queryType, List<Long> userIds) {
		// Errors come back as a returned message while matching ids are added to the caller's
		// userIds list.
		IUserService userService = ServiceFactory.getService(IUserService.class);
		return userService.getPerson( orgId, userId, queryType, userIds);
	}
	
	public static List<Long> getPerson(PersonQueryParam personQueryParam) {
		IUserService userService = ServiceFactory.getService(IUserService.class);
		return userService.getPerson(personQueryParam);
	}

	public static void addOrUpdate(List<UserParam> userList) {
		IUserService userService = ServiceFactory.getService(IUserService.class);
		userService.addOrUpdate(userList);
	}
	
	/**
	 * 获取用户部门
	 * @param userId 用户ID
	 * @param isOnlyChargeOrg 是否只获取负责的组织
	 * @return 部门ID列表
	 */
	public static List<Long> getUserDepartment(long userId, boolean isOnlyChargeOrg) {
		// Loads the full user object from the cache, including its position entries.
		QFilter idFilter = new QFilter("id", "=", userId);
		QFilter[] filters = new QFilter[] { idFilter };

		Map<Object, DynamicObject> userObjMap = BusinessDataServiceHelper.loadFromCache(entityID_user, filters);
		if (userObjMap == null || userObjMap.isEmpty()) {
			return new ArrayList<>(0);
		}

		// The map is keyed by primary key; the autoboxed long finds the entry.
		DynamicObject userObj = userObjMap.get(userId);
		DynamicObjectCollection positionCol = userObj.getDynamicObjectCollection("entryentity");
		if (positionCol == null || positionCol.isEmpty()) {
			return new ArrayList<>(0);
		}
		
		List<Long> departmentList = new ArrayList<>(positionCol.size());
		for (DynamicObject positionObj : positionCol) {
			DynamicObject orgObj = positionObj.getDynamicObject("dpt");
			if (orgObj == null) {
				continue;
			}
			// With isOnlyChargeOrg false every position department is returned; otherwise only
			// those marked isincharge. Positions without a department are skipped.
			if (!isOnlyChargeOrg || positionObj.getBoolean("isincharge")) {
				departmentList.add(orgObj.getLong("id"));
			}
		}
		
		return departmentList;
		
	}
	
	/**
	 * 获取已经添加为商务伙伴的用户信息，指定时间戳时只获取该时间之后有过变更的用户信息
	 * 
	 * @return Map<String, Object> number：租户id；eid；data：商务伙伴数据；deletedata：已删除用户的手机号
	 */
	public static Map<String, Object> getBizPartnerUserInfo(Map<String, Object> params) {
		
		// The timestamp is read as epoch milliseconds; missing or empty means 0, which selects
		// every partner user and skips the deleted-phone lookup.
		Long timestamp = 0L;		
		if (null != params.get(TIMESTAMP) && !"".equals(params.get(TIMESTAMP))) {
			timestamp = Long.valueOf(params.get(TIMESTAMP).toString());
		}
			
		logger.info("获取商务伙伴用户信息： 获取参数时间戳timestamp=" + timestamp);
		
		//用户usertype 多值 ，是枚举值 逗号分隔
		Set<String> usertypes = new HashSet<>();		
		// usertype may list several values separated by commas.
		if (null != params.get(USERTYPE) && !"".equals(params.get(USERTYPE))) {
			String usertype[] = params.get(USERTYPE).toString().split(",");	
			usertypes = new HashSet<>(Arrays.asList(usertype));			
		}
		
		// Defaults to usertype "3" when none is given.
		if(usertypes.isEmpty()) {
			usertypes.add("3");
		}
		
		Set<String> deletedata = new HashSet<>();	
		
		// Deleted phones come only from change log rows of type "4" since the timestamp whose user
		// matches a requested type.
		if(timestamp != 0) {
			
			// The epoch milliseconds become a java.sql.Date for the filter.
			java.sql.Date  time = new java.sql.Date(timestamp);
			
			QFilter qFilter1  =	new QFilter(CHANGETIME, ">=", time);
			QFilter qFilter2 =	new QFilter("type", "=", "4");		
			QFilter qFilter3 =  null;
			
			//usertype  多次判断取并集
			for(String usertype:usertypes) {
				// Each requested type matches a stored comma list in four ways; e.g. type 3
				// matches "3", "3,5", "1,3" and "1,3,5".
				if(qFilter3 == null) {
					qFilter3 =  new QFilter(USER_USERTYPE, "like", "%,"+usertype+",%").
					or(new QFilter(USER_USERTYPE, "like", usertype+",%")).
					or(new QFilter(USER_USERTYPE, "like", "%,"+usertype)).
					or(new QFilter(USER_USERTYPE, "=", usertype));
				}else {
					// Later types are chained onto the first filter with or.
					qFilter3.or(new QFilter(USER_USERTYPE, "like", "%,"+usertype+",%")).
					or(new QFilter(USER_USERTYPE, "like", usertype+",%")).or(new QFilter(USER_USERTYPE, "like", "%,"+usertype)).
					or(new QFilter(USER_USERTYPE, "=", usertype));
				}						
			}
	
			// Blank phones are skipped; the Set removes duplicate phones.
			ORM ormOV = ORM.create();
			try (DataSet ds = ormOV.queryDataSet(UserServiceHelper.class.getName(), entityID_userChange,
					PHONE, new QFilter[] { qFilter1, qFilter2, qFilter3 })) {	
				
				Iterator<Row> iter = ds.iterator();
				while (iter.hasNext()) {
					Row row = iter.next();
					if (StringUtils.isBlank(row.getString(PHONE))) {
						continue;
					} else {				
						deletedata.add(row.getString(PHONE));					
					}					
				}
			}
		}	
		
		//结果map
		Map<String, Object> bizPartnerUserInfo = new HashMap<>();
		
	    //获取账号
		RequestContext requestContext = RequestContext.get();		
		// The account's eid and the tenant id are returned alongside the data.
		Account account = AccountUtils.getAccountById(requestContext.getAccountId());		
		String eid = account.getEid();
	    //获取当前租户id
	    String tenantId = requestContext.getTenantId();     

		//按时间戳与用户类型过滤商务伙伴用户
		
		QFilter[] qFilters= null;		
		// With a timestamp, users are kept if eid is 0, or modified or created since then, and if
		// they match the requested types; with no timestamp qFilters stays null and all rows load.
		if (timestamp != 0) {
			
			java.sql.Date  time = new java.sql.Date(timestamp);	
			
			QFilter qFilter1  =	new QFilter(USER_EID, "=", 0L);	
			
			QFilter qFilter2 =	new QFilter("user.MODIFYTIME", ">=", time);	
			QFilter qFilter3 =	new QFilter("user.CREATETIME", ">=", time);	
			// qFilter4 joins the eid, modify-time and create-time conditions with or, so any one
			// of them is enough.
			QFilter qFilter4 =  qFilter1.or(qFilter2).or(qFilter3);
					
			QFilter qFilter5 =  null;
			
			//usertype  多次判断取并集
			for(String usertype:usertypes) {
				
				if(qFilter5 == null) {
					qFilter5 =  new QFilter(USER_USERTYPE, "like", "%,"+usertype+",%").
					or(new QFilter(USER_USERTYPE, "like", usertype+",%")).
					or(new QFilter(USER_USERTYPE, "like", "%,"+usertype)).
					or(new QFilter(USER_USERTYPE, "=", usertype));
				}else {
					qFilter5.or(new QFilter(USER_USERTYPE, "like", "%,"+usertype+",%")).
					or(new QFilter(USER_USERTYPE, "like", usertype+",%")).or(new QFilter(USER_USERTYPE, "like", "%,"+usertype)).
					or(new QFilter(USER_USERTYPE, "=", usertype));
				}						
			}		
			
			// Both groups are applied together as separate filters.
			qFilters = new QFilter[]{qFilter4,qFilter5};		
		}	
		
		//加入分片
		Integer pageIndex = 0 ;
		// The page index comes from params; the page size is fixed at 1000.
		if(StringUtils.isNotBlank(params.get("pageindex"))) {
			pageIndex = Integer.valueOf(params.get("pageindex").toString());
			logger.info("获取商务伙伴用户信息： 获取当前页数 pageIndex = " + pageIndex);
		}		
		Integer pagesize = 1000;		
		 
		logger.info("获取商务伙伴用户信息： 获取参数云之家工作圈的 eid = " + eid + ",租户中心id:tenantId=" + tenantId);
		
		// Loads one page ordered by id; a partner whose users cross a page boundary is split
		// across calls.
		DynamicObject[] dobjs = BusinessDataServiceHelper.load(ENTITY_BIZPARTNERUSER, "bizpartner.number ,bizpartner.name,user.usertype, isadmin,org.id ,user.eid,user.phone,user.name", qFilters,"id",pageIndex,pagesize);		
		//自定实体
		Map<String, Map<String, Object>> bizpartnerDatas = new HashMap<>(dobjs.length);
		//包装数据
		for (DynamicObject dobj : dobjs) {
			Map<String, Object> data = null;
			// Rows are grouped by bizpartner.number; the first row of a partner creates its map.
			if (!bizpartnerDatas.containsKey(dobj.getString(BIZPARTNER_NUMBER))) { //按 number 去 map 数据
				data = new HashMap<>();
				data.put("companyName", dobj.getString("bizpartner.name"));
				data.put("companyNumber", dobj.getString(BIZPARTNER_NUMBER));
				//初始化管理员信息
				if("true".equals(dobj.getString("isadmin"))) {
					// isadmin is compared as the text "true"; an admin row sets partnerType "1" if
					// the user's usertype contains "4", else "2".
					String usertype  = dobj.getString(USER_USERTYPE);
					//如果包含4 则是商户管理员
					if(usertype != null && usertype.contains("4")) {
						data.put(PARTNER_TYPE,"1");
					}else {
						data.put(PARTNER_TYPE,"2");
					}
					// Blank or "0" eid and org id are stored as null.
					if(StringUtils.isNotBlank(dobj.getString(USER_EID)) && !"0".equals(dobj.getString(USER_EID))) {
						data.put(PARTNER_EID,dobj.getString(USER_EID));
					}else {
						data.put(PARTNER_EID,null);	
					}
					if(StringUtils.isNotBlank(dobj.getString("org.id"))&& !"0".equals(dobj.getString("org.id"))) {
						data.put(ORG_ID,dobj.getString("org.id"));
					}else {
						data.put(ORG_ID,null);	
					}
				}				
				// Every row adds its phone and name to the partner's user list, admin or not.
				List<Map<String, String>> partnerUsers = new ArrayList<>();			
				Map<String, String> partnerUser = new HashMap<>();
				partnerUser.put(PHONE,dobj.getString("user.phone"));
				partnerUser.put("name",dobj.getString("user.name"));
				partnerUsers.add(partnerUser);				
				data.put(PARTNER_USERS,partnerUsers);				
			} else {				
				// Later rows for the same partner reuse the map, and an admin row overwrites the
				// admin fields set before.
				data = bizpartnerDatas.get(dobj.getString(BIZPARTNER_NUMBER));
				
				if("true".equals(dobj.getString("isadmin"))) {
					String usertype  = dobj.getString(USER_USERTYPE);
					//如果包含4 则是商户管理员
					if(usertype != null && usertype.contains("4")) {
						data.put(PARTNER_TYPE,"1");
					}else {
						data.put(PARTNER_TYPE,"2");
					}
					if(StringUtils.isNotBlank(dobj.getString(USER_EID)) && !"0".equals(dobj.getString(USER_EID))) {
						data.put(PARTNER_EID,dobj.getString(USER_EID));
					}else {
						data.put(PARTNER_EID,null);	
					}
					if(StringUtils.isNotBlank(dobj.getString("org.id"))&& !"0".equals(dobj.getString("org.id"))) {
						data.put(ORG_ID,dobj.getString("org.id"));
					}else {
						data.put(ORG_ID,null);	
					}
				}
				
				// The list already in the map is appended in place; putting it back does not
				// change the reference.
				List<Map<String, String>> partnerUsers = (List<Map<String, String>>)data.get(PARTNER_USERS);				
				Map<String, String> partnerUser = new HashMap<>();
				partnerUser.put(PHONE,dobj.getString("user.phone"));
				partnerUser.put("name",dobj.getString("user.name"));
				partnerUsers.add(partnerUser);				
				data.put(PARTNER_USERS,partnerUsers);
			}
			// Put after each row; for existing partners it stores the same map again.
			bizpartnerDatas.put(dobj.getString(BIZPARTNER_NUMBER), data);
		}
		
		List<Map<String, Object>> values = new ArrayList<>(bizpartnerDatas.size());

		for(Map<String, Object> bizpartnerData: bizpartnerDatas.values()) {
			values.add(bizpartnerData);
		}
		
		// The result holds the tenant id under "number", the eid, the grouped data and the deleted
		// phones.
		bizPartnerUserInfo.put("number", tenantId);
		bizPartnerUserInfo.put("eid", eid);	
		bizPartnerUserInfo.put("data", values);
		bizPartnerUserInfo.put("deletedata", new ArrayList<>(deletedata));
		return bizPartnerUserInfo;
	}

	/**
	 * 根据获取的云之家用户信息，按手机号更新t_sec_user中的eid、openid、uid
	 * @return
	 */
	public static Map<String, String> updateBizPartnerUserInfo(Map<String, Object> params) {
		logger.info("开始更新商户伙伴人员信息");
		
		Map<String, String> result = new HashMap<>();
		// Each entry has a partnerUsers list of maps with phone, partnerEid, oid and uid; an empty
		// input returns an empty map.
		List<Map<String, Object>> datas = (List<Map<String, Object>>) params.get("data");
		if(datas == null || datas.isEmpty()) { //如果为空，则返回
			return result;
		}	
		
		List<Object[]> paramsList = new ArrayList<>();
		Object[] userParam = null;
		for (Map<String, Object> data : datas) {
			Object error = data.get("error");
			// Entries with an error are logged and skipped.
			if(StringUtils.isNotBlank(error)){
				Object companyNumber = data.get("companyNumber");
				logger.info("商务伙伴的number为"+companyNumber+"更新失败,获取错误信息为："+error);
				continue;
			}
			List<Map<String, String>> partnerUsers = (List<Map<String, String>>) data.get(PARTNER_USERS);
			for (Map<String, String> partnerUser : partnerUsers) {
				// Users without a phone are skipped since the update matches on phone.
				if(partnerUser == null || StringUtils.isBlank(partnerUser.get(PHONE))) {
					continue;
				}
				logger.info("更新商务伙伴用户信息： "+"feid = "+partnerUser.get(PARTNER_EID) +",fopenid="+partnerUser.get("oid") +",fuid="+partnerUser.get("uid")+",fphone="+partnerUser.get(PHONE));
				// Blank eid and uid are sent as "0" and a blank oid as an empty string.
				if(StringUtils.isBlank(partnerUser.get(PARTNER_EID))) {
					partnerUser.put(PARTNER_EID, "0");
				}
				if(StringUtils.isBlank(partnerUser.get("uid"))) {
					partnerUser.put("uid", "0");
				}
				
				if(StringUtils.isBlank(partnerUser.get("oid"))) {
					partnerUser.put("oid", "");
				}			
				// Parameter order matches the placeholders: eid, openid, uid, then phone.
				userParam = new Object[]{partnerUser.get(PARTNER_EID), partnerUser.get("oid"), partnerUser.get("uid"), partnerUser.get(PHONE)};
				paramsList.add(userParam);
			}	
		}
		//更新人员信息字段
		String updateSql = "update t_sec_user set feid= ?,fopenid = ?,fuid= ? where fphone = ? and (fusertype  <> '6' and fusertype <> '7' and fusertype not like '%,1,%'  and fusertype not like '1,%'  and fusertype not like '%,1' and fusertype <> '1')";
		// The batch updates t_sec_user by phone but excludes rows whose usertype is 6 or 7 or
		// lists 1 in any position; the returned map is always empty.
		if(paramsList.size() > 0) {
			// The batch runs inside a required transaction on the base route.
			try (TXHandle h = TX.required()){
				DB.executeBatch(DBRoute.base, updateSql, paramsList);
			} 
		}
		logger.info("更新商户伙伴人员信息结束");
		return result;
	}
	
	/**
	 * 获取登录用户直接(加兼)任职的组织以及有管理权限的组织--组织变更使用
	 */
	public static HasPermOrgResult getUserChangeAbleOrg(long userId,boolean queryWhenAll) {
		// Starts from the user's permission orgs, then adds the orgs the user holds positions in.
		HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getUserHasPermOrgs(userId);
		List<Long> hasPermOrgIds = null;
			
		// With all-org permission and queryWhenAll false the result is returned as is; otherwise
		// every org of type "15" is added to it.
		if(hasPermOrgResult.hasAllOrgPerm()){
			if(!queryWhenAll)
				return hasPermOrgResult;
			hasPermOrgIds =  OrgUnitServiceHelper.getAllOrg("15");
			hasPermOrgResult.getHasPermOrgs().addAll(hasPermOrgIds);
		}else {
			hasPermOrgIds = hasPermOrgResult.getHasPermOrgs();
		}
		
		Set<Long> userSet = new HashSet<>();
		//获取用户单加兼职组织Ids 用户没有管理组织权限也能获取
		List<Long> lstUserOrgs = getOrgsUserJoin(userId);
		// Only when the user has positions is the list rebuilt from the union; e.g. perm orgs [1,
		// 2] and positions [2, 3] give 1, 2 and 3 once each, in HashSet order.
		if(Utils.isListNotEmpty(lstUserOrgs)) {
			userSet.addAll(lstUserOrgs);
			if(Utils.isListNotEmpty(hasPermOrgIds)) {
				userSet.addAll(hasPermOrgIds);
			}
			// The permission result's list is cleared and refilled in place, so the returned
			// object carries the merged ids.
			hasPermOrgResult.getHasPermOrgs().clear();
			hasPermOrgResult.getHasPermOrgs().addAll(userSet);
		}		
		return hasPermOrgResult;	
	}

	/**
	 * 获取全部的人员类型
	 * 
	 * @param includeDisable 是否包含禁用的人员类型 true/false
	 * @return 人员类型列表
	 */
	public static List<Long> getAllUserType(boolean includeDisable) {
		// The remaining methods delegate to IUserService through getUserService with arguments
		// unchanged.
		return getUserService().getAllUserType(includeDisable);
	}
	
	/**
	 * 获取默认密码
	 * @return
	 */
	public static String getUserDefaultPsw() {
		return getUserService().getUserDefaultPsw();
	}
	
	/**
	 * 获取部门下的用户列表
	 * @param jobType 任职类型
	 * @param orgIds 部门列表
	 * @param includeSubOrg 是否包含子部门
	 * @param includeDisableUser 是否包含禁用用户
	 * @return 用户ID列表
	 */
	public static Set<Long> getAllUsersOfOrg(int jobType, List<Long> orgIds, boolean includeSubOrg, boolean includeDisableUser) {
		return getUserService().getAllUsersOfOrg(jobType, orgIds, includeSubOrg, includeDisableUser);
	}

	/**
	 * 获取全部的人员联系方式类型
	 * 
	 * @return 联系方式类型列表<br>
	 *         number,name <br>
	 */
	public static List<Map<String, Object>> getAllUserContactType() {
		return getUserService().getAllUserContactType();
	}

	/**
	 * 获取人员的联系方式
	 * 
	 * @param userIds 人员id列表
	 * @return 人员联系方式
	 *         key:联系方式标识名;value:联系方式列表
	 */
	public static Map<Long, Map<String, List<String>>> getUserContact(List<Long> userIds) {
		return getUserService().getUserContact(userIds);
	}

	/**
	 * 获取人员的联系方式
	 * 
	 * @param contactTypeNumber 联系方式标识名
	 * @param userIds           人员id列表
	 * @return 人员联系方式
	 */
	public static Map<Long, List<String>> getUserContact(String contactTypeNumber, List<Long> userIds) {
		return getUserService().getUserContact(contactTypeNumber, userIds);
	}

	/**
	 * 获取用户头像
	 * 
	 * @param userIds       人员id列表
	 * @param isGetFullPath 是否获取全路径
	 * @return 人员头像地址
	 * key: userId
	 * value: url path
	 */
	public static Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean isGetFullPath) {
		return getUserService().getUserAvatarPath(userIds, isGetFullPath);
	}

	/**
	 * 根据userId获取公司id
	 * 
	 * @param userIds
	 * @return
	 */
	public static Map<Long, Long> getCompanyByUserIds(List<Long> userIds) {
		return getUserService().getCompanyByUserIds(userIds);
	}

	/**
	 * 根据userId获取用户的基础资料类型
	 *
	 * @param userIds
	 * @return
	 */
	public static Map<Long, Integer> getUserBaseTypeByIds(List<Long> userIds) {
		return getUserService().getUserBaseTypeByIds(userIds);
	}

	/**
	 * 根据userId获取商务伙伴id，该用户有可能是商务伙伴的管理员，也有可能是被授权有商务伙伴负责人权限的用户
	 * 
	 * @param userId
	 * @return
	 */
	public static List<Long> getBizPartnerByUserId(long userId) {
		return getUserService().getBizPartnerByUserId(userId);
	}

    /**
     * 根据userId获取商务伙伴id，该用必须是商务伙伴的管理员
     *
     * @param userId
     * @return
     */
    public static List<Long> getInChargeOfBizPartnerByUserId(long userId) {
        return getUserService().getInChargeOfBizPartnerByUserId(userId);

    }

	
}
