// Stand-in for the platform's permission service: keeps what is granted in the embedded database (015_api's
// db/015_api.sql): function permission items granted to a user directly (T_PERM_USERPERM) or through a role
// (T_PERM_ROLE, T_PERM_ROLEPERM, T_PERM_USERROLE), in an organisation or an object of another dimension; administrators
// and the apps and organisations they are in charge of (T_PERM_ADMIN, the super user among them); data rules
// (T_PERM_DATARULE) and field control rules (T_PERM_FIELDRULE) of an entity. The entities' own items are read from
// T_PERM_FUNCTIONPERM. An answer of checkPermission is 1 when granted, 0 when not. Roles and data rules are found by
// filters on their fields (id, number, name, userId, ...), each the column F<FIELD>. Users, partners, business roles and
// the objects whose model here holds no values are not managed: those calls answer plainly.
package kd.bos.permission.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.DataPermissionResult;
import kd.bos.permission.api.DataRule;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.api.RoleInfo;
import kd.bos.permission.model.AdminParam;
import kd.bos.permission.model.AdminType;
import kd.bos.permission.model.Bizpartner;
import kd.bos.permission.model.BizpartnerUser;
import kd.bos.permission.model.CheckDimObjParam;
import kd.bos.permission.model.DataRuleInfo;
import kd.bos.permission.model.DataRulesInfo;
import kd.bos.permission.model.User;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class PermissionServiceImpl implements PermissionService {

	private static final String NOT_MANAGED = "users and partners are not managed in this environment";
	private static final DBRoute ROUTE = DBRoute.permission;
	private static final String VIEW = "47150e89000000ac";
	private static final String ADD_NEW = "47156aff000000ac";
	private static final String DIM_ORG = "DIM_ORG";
	private static final String SUPER_ADMIN = "10";
	private static final int GRANTED = 1;
	private static final int NOT_GRANTED = 0;
	private static final String[] USERPERM = { "FUSERID", "FDIMTYPE", "FDIMOBJID", "FBIZAPPID", "FENTITYTYPEID", "FPERMITEMID" };
	private static final String[] ROLEPERM = { "FROLEID", "FBIZAPPID", "FENTITYTYPEID", "FPERMITEMID" };
	private static final String[] USERROLE = { "FUSERID", "FROLEID", "FDIMTYPE", "FDIMOBJID" };
	/** Every grant: the items granted to users directly, and those of the roles they hold, in their dimension objects. */
	private static final String GRANTS = "(SELECT FUSERID, FDIMTYPE, FDIMOBJID, FBIZAPPID, FENTITYTYPEID, FPERMITEMID FROM T_PERM_USERPERM"
			+ " UNION ALL SELECT u.FUSERID, u.FDIMTYPE, u.FDIMOBJID, r.FBIZAPPID, r.FENTITYTYPEID, r.FPERMITEMID"
			+ " FROM T_PERM_USERROLE u JOIN T_PERM_ROLEPERM r ON r.FROLEID = u.FROLEID) g";
	/** The column of a field of a role or data rule. */
	private static final Function<String, String> FIELD_COLUMN = field -> "F" + field.toUpperCase(Locale.ROOT);
	/** The rows of a rule table that hold for a user: set for the user, or for a role the user holds. */
	private static final String FOR_USER = " AND (FUSERID = ? OR FROLEID IN (SELECT FROLEID FROM T_PERM_USERROLE WHERE FUSERID = ?))";

	private static boolean notManaged(StringBuilder processInfo) {
		if (processInfo != null) {
			processInfo.append(NOT_MANAGED);
		}
		return false;
	}

	/** The distinct values of the query's first column, nulls left out. */
	@SuppressWarnings("unchecked")
	private static <T> List<T> column(String sql, Object... params) {
		return DB.query(ROUTE, sql, params, rs -> {
			List<T> values = new ArrayList<>();
			while (rs.next()) {
				T value = (T) rs.getObject(1);
				if (value != null && !values.contains(value)) {
					values.add(value);
				}
			}
			return values;
		});
	}

	/** Adds the row to the table once, or removes it. */
	private static void put(boolean add, String table, String[] columns, Object... values) {
		StringBuilder where = new StringBuilder();
		List<Object> params = new ArrayList<>();
		for (int i = 0; i < columns.length; i++) {
			where.append(i == 0 ? " WHERE " : " AND ").append(columns[i]).append(values[i] == null ? " IS NULL" : " = ?");
			if (values[i] != null) {
				params.add(values[i]);
			}
		}
		DB.execute(ROUTE, "DELETE FROM " + table + where, params.toArray());
		if (add) {
			DB.execute(ROUTE, "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
					+ String.join(", ", Collections.nCopies(columns.length, "?")) + ")", values);
		}
	}

	/** Organisations are one dimension, whichever name a caller gives it. */
	private static String dimType(String dimType) {
		return StringUtils.isBlank(dimType) || "bos_org".equalsIgnoreCase(dimType) || DIM_ORG.equalsIgnoreCase(dimType)
				? DIM_ORG : dimType;
	}

	/** The dimension object, and the organisations under it when it is an organisation assigned with them. */
	private static List<Long> withSubOrgs(String dimType, Long dimObjId, Map<Long, Boolean> includeSub) {
		List<Long> objs = new ArrayList<>();
		objs.add(dimObjId);
		if (DIM_ORG.equals(dimType) && includeSub != null && Boolean.TRUE.equals(includeSub.get(dimObjId))) {
			objs.addAll(OrgUnitServiceHelper.getAllSubordinateOrgs((String) null, Collections.singletonList(dimObjId), false));
		}
		return objs;
	}

	/** The {app, entity, item} of each item of an app → entity → items map; a blank app holds in every app. */
	private static List<String[]> items(Map<String, Map<String, List<String>>> appEntityPermItemMap) {
		List<String[]> items = new ArrayList<>();
		for (Map.Entry<String, Map<String, List<String>>> app : appEntityPermItemMap.entrySet()) {
			for (Map.Entry<String, List<String>> entity : app.getValue().entrySet()) {
				for (String item : entity.getValue()) {
					items.add(new String[] { StringUtils.isBlank(app.getKey()) ? null : app.getKey(), entity.getKey(), item });
				}
			}
		}
		return items;
	}

	/** A column of the grants, for those conditions that are given. */
	private static <T> List<T> grants(String column, Long userId, String dimType, String appId, String entityNum,
			String permItemId) {
		StringBuilder sql = new StringBuilder("SELECT ").append(column).append(" FROM ").append(GRANTS).append(" WHERE 1 = 1");
		List<Object> params = new ArrayList<>();
		Object[] values = { userId, dimType, entityNum, permItemId };
		String[] columns = { "FUSERID", "FDIMTYPE", "FENTITYTYPEID", "FPERMITEMID" };
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				sql.append(" AND ").append(columns[i]).append(" = ?");
				params.add(values[i]);
			}
		}
		if (StringUtils.isNotBlank(appId)) {
			sql.append(" AND (FBIZAPPID IS NULL OR FBIZAPPID = ?)");
			params.add(appId);
		}
		return column(sql.toString(), params.toArray());
	}

	/** Whether the user holds the item on the entity in a dimension object (in any, for 0); the grants are read once. */
	private Predicate<Long> granted(long userId, String dimType, String appId, String entityNum, String permItemId) {
		if (isSuperUser(userId)) {
			return dimObjId -> true;
		}
		Map<Boolean, List<Long>> held = new HashMap<>();
		return dimObjId -> {
			List<Long> objs = held.computeIfAbsent(dimObjId == 0L,
					any -> grants("FDIMOBJID", userId, any ? null : dimType(dimType), appId, entityNum, permItemId));
			return dimObjId == 0L ? !objs.isEmpty() : objs.contains(dimObjId);
		};
	}

	private static int code(boolean granted) {
		return granted ? GRANTED : NOT_GRANTED;
	}

	private static List<Long> allOrgs() {
		return column("SELECT FID FROM T_ORG_ORG");
	}

	/** The organisations a user has a permission in: all of them, or the listed ones. */
	private static class PermOrgs implements HasPermOrgResult {

		private final boolean all;
		private final List<Long> orgs;

		PermOrgs(boolean all, List<Long> orgs) {
			this.all = all;
			this.orgs = orgs;
		}

		@Override
		public boolean hasAllOrgPerm() {
			return all;
		}

		@Override
		public List<Long> getHasPermOrgs() {
			return orgs;
		}
	}

	private HasPermOrgResult permOrgs(long userId, String dimType, String appId, String entityNum, String permItemId) {
		return isSuperUser(userId) ? new PermOrgs(true, new ArrayList<>())
				: new PermOrgs(false, grants("FDIMOBJID", userId, dimType, appId, entityNum, permItemId));
	}

	private static List<Long> orgIds(HasPermOrgResult result) {
		return result.hasAllOrgPerm() ? allOrgs() : result.getHasPermOrgs();
	}

	/** Whether the entity has the item among its permission items (any item, for null). */
	private static boolean bound(String entityNum, String permItemId) {
		List<String> items = column("SELECT FPERMITEMID FROM T_PERM_FUNCTIONPERM WHERE FENTITYTYPEID = ?", entityNum);
		return permItemId == null ? !items.isEmpty() : items.contains(permItemId);
	}

	/** The base data entity that the entity's property refers to, if it is a base data property. */
	private static String baseEntity(String entityNum, String propKey) {
		IDataEntityProperty prop = EntityMetadataCache.getDataEntityType(entityNum).findProperty(propKey);
		return prop instanceof BasedataProp ? ((BasedataProp) prop).getBaseEntityId() : null;
	}

	// function permissions

	@Override
	public boolean hasBindingFunctionPerm(String funcId) {
		return bound(funcId, null);
	}

	@Override
	public boolean isBindingAddNewPerm(String funcId) {
		return bound(funcId, ADD_NEW);
	}

	@Override
	public boolean isBindingViewPerm(String funcId) {
		return bound(funcId, VIEW);
	}

	@Override
	public int checkPermission(long userId, String dimType, long dimObjId, String appId, String entityId,
			String permItemId) {
		return code(granted(userId, dimType, appId, entityId, permItemId).test(dimObjId));
	}

	@Override
	public int checkPermission(Long userId, Long orgId, String appId, String entityId, String permItemId) {
		return checkPermission(userId, DIM_ORG, orgId == null ? 0L : orgId, appId, entityId, permItemId);
	}

	@Override
	public int checkPermission(Long userId, Long orgId, String orgViewType, String appId, String entityId,
			String permItemId) {
		return checkPermission(userId, orgId, appId, entityId, permItemId);
	}

	@Override
	public int checkPermission(Long userId, Map<Long, String> orgIdViewTypeMap, String appId, String entityId,
			String permItemId) {
		return checkPermission(userId, DIM_ORG, new ArrayList<>(orgIdViewTypeMap.keySet()), appId, entityId, permItemId);
	}

	/** Granted when granted in every one of the objects. */
	@Override
	public int checkPermission(Long userId, String dimType, List<Long> dimObjIds, String appId, String entityId,
			String permItemId) {
		return code(dimObjIds.stream().allMatch(granted(userId, dimType, appId, entityId, permItemId)));
	}

	/** The objects whose organisation the item is not granted in. */
	@Override
	public List<CheckDimObjParam> checkPermissionBatch(Long userId, String appId, String entityId, String permItemId,
			List<CheckDimObjParam> checkDimObjParam) {
		List<CheckDimObjParam> refused = new ArrayList<>();
		Predicate<Long> granted = granted(userId, DIM_ORG, appId, entityId, permItemId);
		for (CheckDimObjParam param : checkDimObjParam) {
			Long orgId = param.getDimensionOrg();
			if (!granted.test(orgId == null ? 0L : orgId)) {
				refused.add(param);
			}
		}
		return refused;
	}

	@Override
	public int checkFunctionPermission(long userId, long orgId, String entityNum, String permItemId) {
		return checkPermission(userId, DIM_ORG, orgId, null, entityNum, permItemId);
	}

	@Override
	public int checkFuncPermByDim(long userId, long dimensionObjId, String entityNum, String permItemId,
			String dimensionType) {
		return checkPermission(userId, dimensionType, dimensionObjId, null, entityNum, permItemId);
	}

	@Override
	public boolean hasSpecificPerm(long userId, String appId, String entityId, String permItemId) {
		return granted(userId, null, appId, entityId, permItemId).test(0L);
	}

	@Override
	public boolean hasSpecificPerm(long userId, String entityId, String permItemId) {
		return hasSpecificPerm(userId, null, entityId, permItemId);
	}

	@Override
	public boolean hasSpecificPerm(long userId, String orgViewType, String appId, String entityId, String permItemId) {
		return hasSpecificPerm(userId, appId, entityId, permItemId);
	}

	@Override
	public boolean hasNewPermission(long userId, String appId, String entityId) {
		return hasSpecificPerm(userId, appId, entityId, ADD_NEW);
	}

	@Override
	public boolean hasNewPermission(long userId, String entityNum) {
		return hasNewPermission(userId, null, entityNum);
	}

	@Override
	public boolean hasViewPermission(long userId, String appId, String entityNum) {
		return hasSpecificPerm(userId, appId, entityNum, VIEW);
	}

	@Override
	public boolean hasViewPermission(long userId, String entityNum) {
		return hasViewPermission(userId, null, entityNum);
	}

	// organisations and other dimension objects a user has permissions in

	@Override
	public HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
		return permOrgs(userId, DIM_ORG, appId, entityNum, permItemId);
	}

	@Override
	public HasPermOrgResult getAllPermOrgs(long userId, String permOrgViewTye, String appId, String entityNum,
			String permItemId) {
		return getAllPermOrgs(userId, appId, entityNum, permItemId);
	}

	@Override
	public HasPermOrgResult getAllPermOrgs(long userId, String permOrgViewTye, String appId, String entityNum,
			String permItemId, boolean appointOrg) {
		return getAllPermOrgs(userId, appId, entityNum, permItemId);
	}

	@Override
	public List<Long> getAllPermissionOrgs(long userId, String appId, String entityNum, String permItemId) {
		return orgIds(getAllPermOrgs(userId, appId, entityNum, permItemId));
	}

	@Override
	public List<Long> getAllPermissionOrgs(long userId, String entityNum, String permItemId) {
		return getAllPermissionOrgs(userId, null, entityNum, permItemId);
	}

	/** The objects of the field's own dimension (the base data it refers to) that the item is granted in. */
	@Override
	public HasPermOrgResult getAppointFieldPermOrgs(long userId, String appId, String entityNum, String permItemId,
			String fieldKey) {
		return permOrgs(userId, dimType(baseEntity(entityNum, fieldKey)), appId, entityNum, permItemId);
	}

	@Override
	public HasPermOrgResult getUserHasPermOrgs(long userId) {
		return permOrgs(userId, DIM_ORG, null, null, null);
	}

	@Override
	public HasPermDimObjResult getUserHasPermDimObjs(long userId, String dimType) {
		HasPermOrgResult objs = permOrgs(userId, dimType(dimType), null, null, null);
		return new HasPermDimObjResult(objs.hasAllOrgPerm(), objs.getHasPermOrgs());
	}

	/** The objects of any dimension that the item is granted in. */
	@Override
	public HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String formId, String permItemId) {
		HasPermOrgResult objs = permOrgs(userId, null, appId, formId, permItemId);
		return new HasPermDimObjResult(objs.hasAllOrgPerm(), objs.getHasPermOrgs());
	}

	@Override
	public List<Long> getUserOrgs(long userId) {
		return orgIds(getUserHasPermOrgs(userId));
	}

	// apps and menus

	@Override
	public List<String> getUserBizApps(Long userId) {
		return isSuperUser(userId) ? column("SELECT FID FROM T_META_BIZAPP")
				: grants("FBIZAPPID", userId, null, null, null, null);
	}

	@Override
	public Boolean checkUserBizApp(Long userId, String appId) {
		return getUserBizApps(userId).contains(appId);
	}

	/** The app's menus that open a form with an item the user does not hold. */
	@Override
	public List<String> getAllNoPermMenuIdsByAppId(Long userId, String ocAppId) {
		List<String[]> menus = DB.query(ROUTE, "SELECT FID, FFORMID, FPERMISSION FROM T_META_MENURUNTIME WHERE FAPPID = ?",
				new Object[] { ocAppId }, rs -> {
					List<String[]> rows = new ArrayList<>();
					while (rs.next()) {
						rows.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
					}
					return rows;
				});
		List<String> noPerm = new ArrayList<>();
		List<String> held = isSuperUser(userId) ? null
				: grants("FENTITYTYPEID || '/' || FPERMITEMID", userId, null, ocAppId, null, null);
		for (String[] menu : menus) {
			if (StringUtils.isNotBlank(menu[2]) && held != null && !held.contains(menu[1] + '/' + menu[2])) {
				noPerm.add(menu[0]);
			}
		}
		return noPerm;
	}

	@Override
	public String getUsableEntitiesInfo(Long userId) {
		return "";
	}

	@Override
	public Set<Long> getAppUser(String appId) {
		return new HashSet<>(grants("FUSERID", null, null, appId, null, null));
	}

	/** The entities each role grants items on. */
	@Override
	public Map<String, List<String>> getAppEntityByRoleSet(Set<String> roleIds) {
		Map<String, List<String>> entities = new HashMap<>();
		for (String roleId : roleIds) {
			entities.put(roleId, column("SELECT FENTITYTYPEID FROM T_PERM_ROLEPERM WHERE FROLEID = ?", roleId));
		}
		return entities;
	}

	@Override
	public boolean saveEntityAppRelation(Map<String, List<String>> entityAppMap, StringBuilder processInfo) {
		for (Map.Entry<String, List<String>> entity : entityAppMap.entrySet()) {
			DB.execute(ROUTE, "DELETE FROM T_PERM_BIZOBJAPP WHERE FBIZOBJID = ?", new Object[] { entity.getKey() });
			for (String appId : entity.getValue()) {
				DB.execute(ROUTE, "INSERT INTO T_PERM_BIZOBJAPP (FID, FBIZOBJID, FBIZAPPID) VALUES (?, ?, ?)",
						new Object[] { DB.genStringId("T_PERM_BIZOBJAPP"), entity.getKey(), appId });
			}
		}
		return true;
	}

	/** The name, in the request's language, of the permission item whose column (its id or number) holds the value. */
	private static String permItemName(String column, String value) {
		List<String> names = column("SELECT l.FNAME FROM T_PERM_PERMITEM_L l LEFT JOIN T_PERM_PERMITEM p ON p.FID = l.FID"
				+ " WHERE " + column + " = ? AND l.FLOCALEID = ?", value, RequestContext.get().getLang().name());
		return names.isEmpty() ? null : names.get(0);
	}

	@Override
	public String getPermItemNameById(String permItemId) {
		return permItemName("l.FID", permItemId);
	}

	@Override
	public String getPermItemNameByNumber(String permitemNumber) {
		return permItemName("p.FNUMBER", permitemNumber);
	}

	// grants to users and roles

	@Override
	public boolean userDirectAssignPerm(Long userId, String dimType, Long dimObjId,
			Map<String, Map<String, List<String>>> entityPermItemMap, boolean addOrRemove, boolean isIncludeSubLayers) {
		String type = dimType(dimType);
		for (Long obj : withSubOrgs(type, dimObjId, Collections.singletonMap(dimObjId, isIncludeSubLayers))) {
			for (String[] item : items(entityPermItemMap)) {
				put(addOrRemove, "T_PERM_USERPERM", USERPERM, userId, type, obj, item[0], item[1], item[2]);
			}
		}
		return true;
	}

	@Override
	public boolean roleAssignFuncPerm(String pRoleId, Map<String, Map<String, List<String>>> pEntityPermItemMap,
			boolean addOrRemove, StringBuilder processInfo) {
		for (String[] item : items(pEntityPermItemMap)) {
			put(addOrRemove, "T_PERM_ROLEPERM", ROLEPERM, pRoleId, item[0], item[1], item[2]);
		}
		return true;
	}

	/** Gives the user the role in the dimension object (and the organisations under it, when so assigned), or takes it away. */
	private static void holdRole(boolean ifAdd, Long userId, String roleId, String dimType, Long dimObjId,
			Map<Long, Boolean> dimObjInfo) {
		String type = dimType(dimType);
		for (Long obj : withSubOrgs(type, dimObjId, dimObjInfo)) {
			put(ifAdd, "T_PERM_USERROLE", USERROLE, userId, roleId, type, obj);
		}
	}

	/** The roles held in each dimension object, given to the user or taken away. */
	@Override
	public boolean userAssignRole(Long userId, String dimType, Map<Long, List<String>> assignInfo,
			Map<Long, Boolean> dimObjInfo, boolean ifAdd) {
		for (Map.Entry<Long, List<String>> assign : assignInfo.entrySet()) {
			for (String roleId : assign.getValue()) {
				holdRole(ifAdd, userId, roleId, dimType, assign.getKey(), dimObjInfo);
			}
		}
		return true;
	}

	/** The users that hold the role in each dimension object. */
	@Override
	public boolean roleAssignOrgUser(String roleId, String dimType, Map<Long, List<Long>> assignInfo,
			Map<Long, Boolean> dimObjInfo, boolean ifAdd) {
		for (Map.Entry<Long, List<Long>> assign : assignInfo.entrySet()) {
			for (Long userId : assign.getValue()) {
				holdRole(ifAdd, userId, roleId, dimType, assign.getKey(), dimObjInfo);
			}
		}
		return true;
	}

	/** The dimension objects each user holds the role in. */
	@Override
	public boolean roleAssignUserOrg(String roleId, String dimType, Map<Long, List<Long>> assignInfo,
			Map<Long, Boolean> dimObjInfo, boolean ifAdd) {
		for (Map.Entry<Long, List<Long>> assign : assignInfo.entrySet()) {
			for (Long dimObjId : assign.getValue()) {
				holdRole(ifAdd, assign.getKey(), roleId, dimType, dimObjId, dimObjInfo);
			}
		}
		return true;
	}

	/** Keeps the role, under a new id when it has none. */
	@Override
	public boolean newRole(RoleInfo pRoleInfo, StringBuilder processInfo) {
		if (StringUtils.isBlank(pRoleInfo.getId())) {
			pRoleInfo.setId(DB.genStringId("T_PERM_ROLE"));
		}
		DB.execute(ROUTE, "INSERT INTO T_PERM_ROLE (FID, FNUMBER, FNAME) VALUES (?, ?, ?)",
				new Object[] { pRoleInfo.getId(), pRoleInfo.getNumber(), pRoleInfo.getName() });
		return true;
	}

	/** The roles that the filter (on id, number, name) lets through, all for none. */
	@Override
	public RoleInfo[] queryRoles(QFilter q) {
		List<Object> params = new ArrayList<>();
		String where = q == null ? "" : " WHERE " + q.toSql(FIELD_COLUMN, params);
		return DB.query(ROUTE, "SELECT FID, FNUMBER, FNAME FROM T_PERM_ROLE" + where + " ORDER BY FNUMBER", params.toArray(), rs -> {
			List<RoleInfo> roles = new ArrayList<>();
			while (rs.next()) {
				RoleInfo role = new RoleInfo();
				role.setId(rs.getString(1));
				role.setNumber(rs.getString(2));
				role.setName(rs.getString(3));
				roles.add(role);
			}
			return roles.toArray(new RoleInfo[0]);
		});
	}

	@Override
	public RoleInfo getRoleInfos(String roleId) {
		RoleInfo[] roles = queryRoles(new QFilter("id", "=", roleId));
		return roles.length == 0 ? null : roles[0];
	}

	@Override
	public Set<String> getRolesByUser(Long pUserId) {
		return new HashSet<>(column("SELECT FROLEID FROM T_PERM_USERROLE WHERE FUSERID = ?", pUserId));
	}

	@Override
	public List<Long> getUsersByRoleID(String roleId) {
		return column("SELECT FUSERID FROM T_PERM_USERROLE WHERE FROLEID = ?", roleId);
	}

	@Override
	public List<Long> getUsersByRoleNum(String roleNum) {
		return column("SELECT FUSERID FROM T_PERM_USERROLE WHERE FROLEID IN (SELECT FID FROM T_PERM_ROLE WHERE FNUMBER = ?)",
				roleNum);
	}

	@Override
	public void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole,
			boolean copyBizRole) {
		if (copyUserPerm) {
			DB.execute(ROUTE, "INSERT INTO T_PERM_USERPERM (" + String.join(", ", USERPERM) + ") SELECT ?, FDIMTYPE, FDIMOBJID,"
					+ " FBIZAPPID, FENTITYTYPEID, FPERMITEMID FROM T_PERM_USERPERM WHERE FUSERID = ?",
					new Object[] { targetUserId, sourceUserId });
		}
		if (copyRole) {
			DB.execute(ROUTE, "INSERT INTO T_PERM_USERROLE (" + String.join(", ", USERROLE) + ") SELECT ?, FROLEID, FDIMTYPE,"
					+ " FDIMOBJID FROM T_PERM_USERROLE WHERE FUSERID = ?", new Object[] { targetUserId, sourceUserId });
		}
	}

	@Override
	public void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole,
			boolean copyBizRole, StringBuilder licAssignMsg) {
		copyUserPermission(sourceUserId, targetUserId, copyUserPerm, copyRole, copyBizRole);
	}

	@Override
	public void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole,
			boolean copyBizRole, boolean copyDisFunPerm, StringBuilder licAssignMsg) {
		copyUserPermission(sourceUserId, targetUserId, copyUserPerm, copyRole, copyBizRole);
	}

	/** Takes away what is granted to each user directly and the roles held; a user that does not exist is left alone. */
	@Override
	public boolean deleteUserPermission(List<Long> userIds, StringBuilder errorInfo) {
		boolean allFound = true;
		for (Long userId : userIds) {
			if (column("SELECT FID FROM T_SEC_USER WHERE FID = ?", userId).isEmpty()) {
				allFound = false;
				errorInfo.append(userId).append(' ');
				continue;
			}
			DB.execute(ROUTE, "DELETE FROM T_PERM_USERPERM WHERE FUSERID = ?", new Object[] { userId });
			DB.execute(ROUTE, "DELETE FROM T_PERM_USERROLE WHERE FUSERID = ?", new Object[] { userId });
		}
		return allFound;
	}

	// administrators

	private static List<String> adminTypes(long userId) {
		return column("SELECT FADMINTYPE FROM T_PERM_ADMIN WHERE FUSERID = ?", userId);
	}

	@Override
	public boolean isSuperUser(long userId) {
		return adminTypes(userId).contains(SUPER_ADMIN);
	}

	@Override
	public boolean isAdminUser(long userId) {
		return !adminTypes(userId).isEmpty();
	}

	/** An administrator of that type ("10", "20"), or in charge of that app. */
	@Override
	public boolean isAdminUser(long userId, String appCode) {
		return !column("SELECT FUSERID FROM T_PERM_ADMIN WHERE FUSERID = ? AND (FADMINTYPE IN (?, ?) OR FBIZAPPID = ?)",
				userId, SUPER_ADMIN, appCode, appCode).isEmpty();
	}

	/** No type given asks for any administrator. */
	@Override
	public boolean isAdminUser(long userId, AdminType adminTypeSet) {
		return adminTypeSet == null ? isAdminUser(userId) : adminTypes(userId).contains(adminTypeSet.getCode());
	}

	/** The highest kind of administrator the user is, null for none. */
	@Override
	public AdminType getAdminType(long userId) {
		List<String> types = adminTypes(userId);
		for (AdminType type : AdminType.values()) {
			if (types.contains(type.getCode())) {
				return type;
			}
		}
		return null;
	}

	@Override
	public List<Long> getAdminChargeOrgs(Long pUserID) {
		return orgIds(getAdminChargeOrg(pUserID, null, true));
	}

	@Override
	public HasPermOrgResult getAdminChargeOrg(Long pUserID, String pOrgViewType, boolean pMustQuery) {
		return isSuperUser(pUserID) ? new PermOrgs(true, pMustQuery ? allOrgs() : new ArrayList<>())
				: new PermOrgs(false, column("SELECT FORGID FROM T_PERM_ADMIN WHERE FUSERID = ?", pUserID));
	}

	/** The users placed in the organisations the administrator is in charge of. */
	@Override
	public List<Long> getAdminChargeUsers(Long pUserID) {
		return isSuperUser(pUserID) ? column("SELECT FID FROM T_SEC_USER")
				: column("SELECT FID FROM T_SEC_USERPOSITION WHERE FDPT IN (SELECT FORGID FROM T_PERM_ADMIN WHERE FUSERID = ?)",
						pUserID);
	}

	@Override
	public List<String> getAdminChargeApps(Long pUserID) {
		return isSuperUser(pUserID) ? column("SELECT FID FROM T_META_BIZAPP")
				: column("SELECT FBIZAPPID FROM T_PERM_ADMIN WHERE FUSERID = ?", pUserID);
	}

	@Override
	public void modifyUserAsOrgAdmin(List<AdminParam> adminParams) {
		throw new UnsupportedOperationException(NOT_MANAGED);
	}

	// data rules: none holds for the super user; a user's rules for an item add up

	/** The user's data rules of the entity for the item (and those set for every item); null when there is none. */
	private QFilter dataRule(long userId, String entityNum, String permItemId) {
		if (isSuperUser(userId)) {
			return null;
		}
		QFilter filter = null;
		for (Object rule : column("SELECT FRULE FROM T_PERM_DATARULE WHERE FENTITYTYPEID = ? AND (FPERMITEMID IS NULL"
				+ " OR FPERMITEMID = ?)" + FOR_USER, entityNum, permItemId, userId, userId)) {
			QFilter one = QFilter.fromSerializedString((String) rule);
			filter = filter == null ? one : filter.or(one);
		}
		return filter;
	}

	@Override
	public QFilter getDataRule(long userId, String appId, String entityNum, String operationKey) {
		return dataRule(userId, entityNum, operationKey);
	}

	@Override
	public QFilter getDataRule(long userId, String appId, String entityNum, String operationKey, Long orgId) {
		return dataRule(userId, entityNum, operationKey);
	}

	/** The rules of the base data that the entity's property refers to. */
	@Override
	public QFilter getDataRuleForBdProp(long pUserId, String pAppId, String pEntityNum, String pPropertyKey,
			String permItemId, List<Long> dimObjIds, boolean needLoadBdEntTypeDataRule, Map<String, Object> customParam) {
		String baseEntity = baseEntity(pEntityNum, pPropertyKey);
		return baseEntity == null ? null : dataRule(pUserId, baseEntity, permItemId);
	}

	/** The rule of the item that the entity's operation asks for (of every item only, for an operation it lacks). */
	@Override
	public QFilter getOperationRuleFilter(Long userId, String appId, String entityNum, String operationKey,
			StringBuilder notMatchMessage) {
		String permItemId = null;
		for (Map<String, Object> operation : EntityMetadataCache.getDataEntityOperate(entityNum)) {
			if (operationKey.equals(operation.get("key"))) {
				permItemId = (String) operation.get("permission");
			}
		}
		return dataRule(userId, entityNum, permItemId);
	}

	@Override
	public QFilter getOperationRuleFilter(String appId, String entityNum, String operationKey,
			StringBuilder notMatchMessage) {
		return getOperationRuleFilter(RequestContext.get().getCurrUserId(), appId, entityNum, operationKey, notMatchMessage);
	}

	@Override
	public QFilter getDataPermission(long userId, String appId, String entityNum) {
		return dataRule(userId, entityNum, VIEW);
	}

	@Override
	public QFilter getDataPermission(long pUserId, String pAppID, String entityNum, List<Long> orgIds) {
		return getDataPermission(pUserId, pAppID, entityNum);
	}

	/** The view rule, and the bill's main organisation among those the user may view in. */
	@Override
	public QFilter getDataPermWithOrg(long pUserID, String pAppID, String entityNum) {
		QFilter rule = getDataPermission(pUserID, pAppID, entityNum);
		HasPermOrgResult orgs = getAllPermOrgs(pUserID, pAppID, entityNum, VIEW);
		String mainOrg = EntityMetadataCache.getDataEntityType(entityNum).getMainOrg();
		if (orgs.hasAllOrgPerm() || StringUtils.isBlank(mainOrg)) {
			return rule;
		}
		QFilter orgFilter = new QFilter(mainOrg, "in", orgs.getHasPermOrgs());
		return rule == null ? orgFilter : orgFilter.and(rule);
	}

	@Override
	public boolean matchDataRule(long pUserId, String appId, String entityId, String permItemId, QFilter[] qFilters) {
		return !matchDataRule(pUserId, appId, entityId, permItemId, qFilters, new HashMap<>()).containsValue(Boolean.FALSE);
	}

	/** For each row of the filters, whether the user's rule lets it through; no rows when no rule holds. */
	@Override
	public Map<Object, Boolean> matchDataRule(long pUserId, String appId, String entityId, String permItemId,
			QFilter[] qFilters, Map<String, Object> customParam) {
		Map<Object, Boolean> rows = new HashMap<>();
		QFilter rule = dataRule(pUserId, entityId, permItemId);
		if (rule == null) {
			return rows;
		}
		List<QFilter> ruled = new ArrayList<>(Arrays.asList(qFilters));
		ruled.add(rule);
		Set<Object> allowed = new HashSet<>(QueryServiceHelper.queryPrimaryKeys(entityId, ruled.toArray(new QFilter[0]), null, -1));
		for (Object pk : QueryServiceHelper.queryPrimaryKeys(entityId, qFilters, null, -1)) {
			rows.put(pk, allowed.contains(pk));
		}
		return rows;
	}

	/** The current user's rule of the item that the entity's operation asks for; null when none holds. */
	@Override
	public DataRule getOperationRule(String appId, String entityNum, String operationKey) {
		QFilter filter = getOperationRuleFilter(appId, entityNum, operationKey, new StringBuilder());
		return filter == null ? null : new DataRule(entityNum, filter);
	}

	/** Keeps the rule, under a new id when it has none. */
	@Override
	public boolean newDataRule(DataRuleInfo pDataRuleInfo, StringBuilder processInfo) {
		if (pDataRuleInfo.getId() == null) {
			pDataRuleInfo.setId(DB.genLongId("T_PERM_DATARULE"));
		}
		DB.execute(ROUTE, "INSERT INTO T_PERM_DATARULE (FID, FNUMBER, FNAME, FUSERID, FROLEID, FENTITYTYPEID, FPERMITEMID, FRULE)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { pDataRuleInfo.getId(), pDataRuleInfo.getNumber(),
						pDataRuleInfo.getName(), pDataRuleInfo.getUserId(), pDataRuleInfo.getRoleId(),
						pDataRuleInfo.getEntityTypeId(), pDataRuleInfo.getPermItemId(), pDataRuleInfo.getRule().toSerializedString() });
		return true;
	}

	/** The rules that all the filters (on the rule's fields) let through. */
	@Override
	public DataRuleInfo[] queryDataRule(QFilter[] pQFilter, StringBuilder processInfo) {
		List<Object> params = new ArrayList<>();
		StringBuilder where = new StringBuilder(" WHERE 1 = 1");
		for (QFilter filter : pQFilter) {
			where.append(" AND ").append(filter.toSql(FIELD_COLUMN, params));
		}
		return DB.query(ROUTE, "SELECT FID, FNUMBER, FNAME, FUSERID, FROLEID, FENTITYTYPEID, FPERMITEMID, FRULE FROM T_PERM_DATARULE"
				+ where + " ORDER BY FID", params.toArray(), rs -> {
					List<DataRuleInfo> rules = new ArrayList<>();
					while (rs.next()) {
						DataRuleInfo rule = new DataRuleInfo();
						rule.setId((Long) rs.getObject(1));
						rule.setNumber(rs.getString(2));
						rule.setName(rs.getString(3));
						rule.setUserId((Long) rs.getObject(4));
						rule.setRoleId(rs.getString(5));
						rule.setEntityTypeId(rs.getString(6));
						rule.setPermItemId(rs.getString(7));
						rule.setRule(QFilter.fromSerializedString(rs.getString(8)));
						rules.add(rule);
					}
					return rules.toArray(new DataRuleInfo[0]);
				});
	}

	/** The rules set for the user directly. */
	@Override
	public DataRulesInfo queryUserDatatRules(Long userId) {
		DataRulesInfo rules = new DataRulesInfo();
		rules.getDataRules().addAll(Arrays.asList(queryDataRule(new QFilter[] { new QFilter("userId", "=", userId) }, null)));
		return rules;
	}

	@Override
	public DataPermissionResult getDataPermission(long userId, long orgId, String appId, String Num,
			String permItemId) {
		return null;
	}

	// field control rules: none holds for the super user

	/** The user's field control rules of the entity, by organisation; null when there is none. */
	@Override
	public Map<Long, FieldControlRule> getAllFieldControlRule(long userId, String appId, String entityId) {
		if (isSuperUser(userId)) {
			return null;
		}
		Map<Long, FieldControlRule> rules = DB.query(ROUTE, "SELECT FORGID, FFIELDKEY, FCANNOTREAD, FCANNOTWRITE FROM T_PERM_FIELDRULE"
				+ " WHERE FENTITYTYPEID = ?" + FOR_USER, new Object[] { entityId, userId, userId }, rs -> {
					Map<Long, FieldControlRule> byOrg = new LinkedHashMap<>();
					while (rs.next()) {
						FieldControlRule rule = byOrg.computeIfAbsent(rs.getLong(1), org -> new FieldControlRule());
						String field = rs.getString(2);
						if ("1".equals(rs.getString(3))) {
							rule.getCanNotReadFields().add(field);
							rule.getCanNotReadRuleFields().add(field);
						}
						if ("1".equals(rs.getString(4))) {
							rule.getCanNotWriteFields().add(field);
							rule.getCanNotWriteRuleFields().add(field);
						}
					}
					return byOrg;
				});
		return rules.isEmpty() ? null : rules;
	}

	@Override
	public Map<Long, FieldControlRule> getAllFieldControlRule(long userId, String entityNum) {
		return getAllFieldControlRule(userId, null, entityNum);
	}

	@Override
	public FieldControlRules getFieldControlRules(long userId, String appId, String entityNum) {
		Map<Long, FieldControlRule> rules = getAllFieldControlRule(userId, appId, entityNum);
		if (rules == null) {
			return null;
		}
		FieldControlRules result = new FieldControlRules();
		for (Map.Entry<Long, FieldControlRule> rule : rules.entrySet()) {
			FieldControlRuleDto dto = new FieldControlRuleDto();
			dto.setMainOrgId(rule.getKey());
			dto.setFieldControlRule(rule.getValue());
			result.getFieldControlRuleDtos().add(dto);
		}
		return result;
	}

	@Override
	public FieldControlRule getFieldControlRule(long userId, long orgId, String appId, String entityNum) {
		Map<Long, FieldControlRule> rules = getAllFieldControlRule(userId, appId, entityNum);
		return rules == null ? null : rules.get(orgId);
	}

	/** The rules of all organisations together. */
	@Override
	public FieldControlRule getFieldRulesSum(long userId, String appId, String entityNum) {
		Map<Long, FieldControlRule> rules = getAllFieldControlRule(userId, appId, entityNum);
		if (rules == null) {
			return null;
		}
		FieldControlRule sum = new FieldControlRule();
		for (FieldControlRule rule : rules.values()) {
			sum.getCanNotReadFields().addAll(rule.getCanNotReadFields());
			sum.getCanNotReadRuleFields().addAll(rule.getCanNotReadRuleFields());
			sum.getCanNotWriteFields().addAll(rule.getCanNotWriteFields());
			sum.getCanNotWriteRuleFields().addAll(rule.getCanNotWriteRuleFields());
		}
		return sum;
	}

	// nothing is cached here

	@Override
	public boolean clearAllCache() {
		return true;
	}

	@Override
	public boolean clearAllUserAppCache() {
		return true;
	}

	// users and partners are kept by the user centre, not here

	@Override
	public boolean createUser(User user, StringBuilder processInfo) {
		return notManaged(processInfo);
	}

	@Override
	public boolean deleteUser(List<Long> userIds, StringBuilder processInfo) {
		return notManaged(processInfo);
	}

	@Override
	public boolean modifyUser(User user, StringBuilder processInfo) {
		return notManaged(processInfo);
	}

	@Override
	public User queryUser(Long userId, StringBuilder processInfo) {
		notManaged(processInfo);
		return null;
	}

	@Override
	public boolean createBizpartner(Bizpartner bizpartner, StringBuilder processInfo) {
		return notManaged(processInfo);
	}

	@Override
	public boolean deleteBizpartner(List<Long> bizpartnerIds, StringBuilder processInfo) {
		return notManaged(processInfo);
	}

	@Override
	public boolean modifyBizpartner(Bizpartner bizpartner, StringBuilder processInfo) {
		return notManaged(processInfo);
	}

	@Override
	public Bizpartner queryBizpartner(Long bizpartnerId, StringBuilder processInfo) {
		notManaged(processInfo);
		return null;
	}

	@Override
	public boolean createBizpartnerUser(BizpartnerUser bizpartnerUser, StringBuilder processInfo) {
		return notManaged(processInfo);
	}

	@Override
	public boolean deleteBizpartnerUser(List<Long> bizpartnerUserIds, StringBuilder processInfo) {
		return notManaged(processInfo);
	}

	@Override
	public boolean modifyBizpartnerUser(BizpartnerUser bizpartnerUser, StringBuilder processInfo) {
		return notManaged(processInfo);
	}

	@Override
	public BizpartnerUser queryBizpartnerUser(Long bizpartnerUserId, StringBuilder processInfo) {
		notManaged(processInfo);
		return null;
	}
}
