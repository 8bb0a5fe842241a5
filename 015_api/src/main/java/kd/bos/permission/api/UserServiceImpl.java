package kd.bos.permission.api;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.org.api.IOrgService;
import kd.bos.permission.model.PersonQueryParam;
import kd.bos.permission.model.PersonQueryType;
import kd.bos.permission.model.UserParam;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * The user service on the users kept in the database: users in T_SEC_USER (entity bos_user), their positions
 * in T_SEC_USERPOSITION (a department, in charge of it or not, main or part-time job, job title), the business
 * partners they belong to in T_SEC_BIZPARTNERUSER. Departments above and below come from the organisation
 * service, administrative view "01". Passwords never leave this service.
 */
public class UserServiceImpl implements IUserService {

	private static final String PROJECT = "bos-permission-api";
	private static final String ADMIN_VIEW = "01";
	private static final String ENABLE = "enable";
	private static final String PHONE = "phone";
	private static final String EMAIL = "email";
	/** Job types of getAllUsersOfOrg: main jobs only, part-time jobs only; any other value takes both. */
	private static final int MAIN_JOB = 1;
	private static final int PART_JOB = 2;
	private static final String USER_COLUMNS = "FID, FNUMBER, FNAME, FEID, FUID, FOPENID, FPHONE, FEMAIL, FUSERTYPE, FENABLE";
	private static final String[] USER_PROPERTIES = { "id", "number", "name", PHONE, EMAIL, ENABLE, "usertype" };
	private static final String[] JOB_PROPERTIES = { "dpt", "isincharge", "ispartjob", "position" };

	private static IOrgService getOrgService() {
		return ServiceFactory.getService(IOrgService.class);
	}

	@Override
	public long getUserMainOrgId(long userId) {
		List<Long> orgIds = longs("SELECT FDPT FROM T_SEC_USERPOSITION WHERE FID = ? AND FISPARTJOB = ? ORDER BY FSEQ",
				new Object[] { userId, "0" });
		return orgIds.isEmpty() ? 0L : orgIds.get(0);
	}

	@Override
	public List<Long> getUserMainOrgIds(List<Long> userIds) {
		List<Long> orgIds = new ArrayList<>();
		for (Map<Long, Long> userOrg : getUserMainOrgId(userIds)) {
			orgIds.addAll(userOrg.values());
		}
		return orgIds;
	}

	/** One map a user that has a main department: the user's id to that department's. */
	@Override
	public List<Map<Long, Long>> getUserMainOrgId(List<Long> userIds) {
		List<Map<Long, Long>> result = new ArrayList<>();
		for (Long userId : userIds) {
			long orgId = getUserMainOrgId(userId);
			if (orgId != 0) {
				result.add(Collections.singletonMap(userId, orgId));
			}
		}
		return result;
	}

	/**
	 * The direct superiors: the users in charge of the user's main department, or, when the user is one of
	 * them, those of the department above (the department's own when it has none above). Keyed by user id,
	 * each with whether that user is enabled.
	 */
	@Override
	public Map<Long, Map<String, Object>> getSuperiorOrgLeaderInfo(long userId) {
		long orgId = getUserMainOrgId(userId);
		if (orgId == 0) {
			return new HashMap<>(0);
		}
		Map<Long, Map<String, Object>> leaders = getLeaders(orgId);
		if (leaders.containsKey(userId)) {
			Long parentId = getOrgService().getDirectSuperiorOrg(ADMIN_VIEW, Collections.singletonList(orgId)).get(orgId);
			if (parentId != null && parentId != 0) {
				leaders = getLeaders(parentId);
			}
		}
		return leaders;
	}

	private static Map<Long, Map<String, Object>> getLeaders(long orgId) {
		Map<Long, Map<String, Object>> leaders = new LinkedHashMap<>();
		for (Map<String, Object> row : rows("SELECT DISTINCT u.FID, u.FENABLE FROM T_SEC_USERPOSITION p INNER JOIN T_SEC_USER u"
				+ " ON u.FID = p.FID WHERE p.FDPT = ? AND p.FISINCHARGE = ?", new Object[] { orgId, "1" })) {
			Map<String, Object> info = new HashMap<>();
			info.put(ENABLE, "1".equals(row.get(ENABLE)));
			leaders.put((Long) row.get("id"), info);
		}
		return leaders;
	}

	@Override
	public List<Long> getInchargeOrgs(long userId, boolean isIncludeSubOrg) {
		List<Long> orgIds = longs("SELECT DISTINCT FDPT FROM T_SEC_USERPOSITION WHERE FID = ? AND FISINCHARGE = ?",
				new Object[] { userId, "1" });
		if (isIncludeSubOrg && !orgIds.isEmpty()) {
			return getOrgService().getAllSubordinateOrgs(ADMIN_VIEW, orgIds, true);
		}
		return orgIds;
	}

	// A UserParam carries no user data here, so users can't be maintained through these.

	@Override
	public void add(List<UserParam> userList) {
		throw noUserData();
	}

	@Override
	public void update(List<UserParam> userList) {
		throw noUserData();
	}

	@Override
	public void delete(List<UserParam> userList) {
		throw noUserData();
	}

	@Override
	public void enable(List<UserParam> userList) {
		throw noUserData();
	}

	@Override
	public void disable(List<UserParam> userList) {
		throw noUserData();
	}

	@Override
	public void enableHR(List<UserParam> userList) {
		throw noUserData();
	}

	@Override
	public void disableHR(List<UserParam> userList) {
		throw noUserData();
	}

	@Override
	public void updatePosition(List<UserParam> userList) {
		throw noUserData();
	}

	@Override
	public void addOrUpdate(List<UserParam> userList) {
		throw noUserData();
	}

	private static KDBizException noUserData() {
		return new KDBizException(ResManager.loadKDString("用户参数不含用户数据，不能维护用户。", "UserServiceImpl_0", PROJECT));
	}

	@Override
	public List<Map<String, Object>> get(List<Long> userIds) {
		return get(userIds, USER_PROPERTIES, JOB_PROPERTIES);
	}

	/** The users with the properties asked for, each with its positions ("entryentity") with the job properties asked for. */
	@Override
	public List<Map<String, Object>> get(List<Long> userIds, String[] properties, String[] jobProperties) {
		List<Map<String, Object>> users = new ArrayList<>();
		if (userIds == null || userIds.isEmpty()) {
			return users;
		}
		Map<Object, List<Map<String, Object>>> jobsOfUser = new HashMap<>();
		for (Map<String, Object> job : getPosition(userIds)) {
			jobsOfUser.computeIfAbsent(job.get("user"), k -> new ArrayList<>()).add(pick(job, jobProperties));
		}
		for (Map<String, Object> row : rows("SELECT " + USER_COLUMNS + " FROM T_SEC_USER WHERE FID IN (" + marks(userIds)
				+ ") ORDER BY FID", userIds.toArray())) {
			Map<String, Object> user = pick(row, properties);
			user.put("id", row.get("id"));
			user.put("entryentity", jobsOfUser.getOrDefault(row.get("id"), new ArrayList<>()));
			users.add(user);
		}
		return users;
	}

	@Override
	public List<Map<String, Object>> getPosition(List<Long> userIds) {
		if (userIds == null || userIds.isEmpty()) {
			return new ArrayList<>();
		}
		return rows("SELECT FID AS FUSER, FDPT, FISINCHARGE, FISPARTJOB, FPOSITION FROM T_SEC_USERPOSITION WHERE FID IN ("
				+ marks(userIds) + ") ORDER BY FID, FSEQ", userIds.toArray());
	}

	// PersonQueryType and PersonQueryParam hold no query here.

	@Override
	public String getPerson(long orgId, long userId, PersonQueryType queryType, List<Long> userIds) {
		throw noPersonQuery();
	}

	@Override
	public List<Long> getPerson(PersonQueryParam personQueryParam) {
		throw noPersonQuery();
	}

	private static KDBizException noPersonQuery() {
		return new KDBizException(ResManager.loadKDString("查询条件不含查询类型，不能查询人员。", "UserServiceImpl_1", PROJECT));
	}

	/** The user types the users have (usertype holds one or several, comma-separated); no type is kept disabled here. */
	@Override
	public List<Long> getAllUserType(boolean includeDisable) {
		Set<Long> types = new TreeSet<>();
		for (Map<String, Object> row : rows("SELECT DISTINCT FUSERTYPE FROM T_SEC_USER WHERE FUSERTYPE IS NOT NULL", null)) {
			for (String type : ((String) row.get("usertype")).split(",")) {
				if (type.trim().matches("\\d+")) {
					types.add(Long.valueOf(type.trim()));
				}
			}
		}
		return new ArrayList<>(types);
	}

	/** No default password is set for new users here. */
	@Override
	public String getUserDefaultPsw() {
		return null;
	}

	@Override
	public Set<Long> getAllUsersOfOrg(int jobType, List<Long> orgIds, boolean includeSubOrg, boolean includeDisableUser) {
		Set<Long> users = new LinkedHashSet<>();
		if (orgIds == null || orgIds.isEmpty()) {
			return users;
		}
		List<Long> orgs = includeSubOrg ? getOrgService().getAllSubordinateOrgs(ADMIN_VIEW, orgIds, true) : orgIds;
		if (orgs.isEmpty()) {
			return users;
		}
		StringBuilder sql = new StringBuilder("SELECT DISTINCT p.FID FROM T_SEC_USERPOSITION p INNER JOIN T_SEC_USER u")
				.append(" ON u.FID = p.FID WHERE p.FDPT IN (").append(marks(orgs)).append(')');
		List<Object> params = new ArrayList<>(orgs);
		if (jobType == MAIN_JOB || jobType == PART_JOB) {
			sql.append(" AND p.FISPARTJOB = ?");
			params.add(jobType == MAIN_JOB ? "0" : "1");
		}
		if (!includeDisableUser) {
			sql.append(" AND u.FENABLE = ?");
			params.add("1");
		}
		users.addAll(longs(sql.toString(), params.toArray()));
		return users;
	}

	/** The contacts a user keeps here: phone and email. */
	@Override
	public List<Map<String, Object>> getAllUserContactType() {
		List<Map<String, Object>> types = new ArrayList<>(2);
		types.add(contactType(PHONE, ResManager.loadKDString("手机", "UserServiceImpl_2", PROJECT)));
		types.add(contactType(EMAIL, ResManager.loadKDString("邮箱", "UserServiceImpl_3", PROJECT)));
		return types;
	}

	private static Map<String, Object> contactType(String number, String name) {
		Map<String, Object> type = new HashMap<>(2);
		type.put("number", number);
		type.put("name", name);
		return type;
	}

	@Override
	public Map<Long, Map<String, List<String>>> getUserContact(List<Long> userIds) {
		Map<Long, Map<String, List<String>>> contacts = new LinkedHashMap<>();
		if (userIds == null || userIds.isEmpty()) {
			return contacts;
		}
		for (Map<String, Object> row : rows("SELECT FID, FPHONE, FEMAIL FROM T_SEC_USER WHERE FID IN (" + marks(userIds) + ")",
				userIds.toArray())) {
			Map<String, List<String>> contact = new HashMap<>(2);
			for (String type : new String[] { PHONE, EMAIL }) {
				String value = (String) row.get(type);
				contact.put(type, value == null || value.trim().isEmpty() ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(value)));
			}
			contacts.put((Long) row.get("id"), contact);
		}
		return contacts;
	}

	@Override
	public Map<Long, List<String>> getUserContact(String contactTypeNumber, List<Long> userIds) {
		Map<Long, List<String>> contacts = new LinkedHashMap<>();
		for (Map.Entry<Long, Map<String, List<String>>> entry : getUserContact(userIds).entrySet()) {
			contacts.put(entry.getKey(), entry.getValue().getOrDefault(contactTypeNumber, new ArrayList<>()));
		}
		return contacts;
	}

	/** No avatar is kept for users here, so no user has a path. */
	@Override
	public Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean isGetFullPath) {
		return new HashMap<>(0);
	}

	/** The company of each user's main department; users without one, or whose department has none, are left out. */
	@Override
	public Map<Long, Long> getCompanyByUserIds(List<Long> userIds) {
		Map<Long, Long> companies = new LinkedHashMap<>();
		for (Map<Long, Long> userOrg : getUserMainOrgId(userIds)) {
			for (Map.Entry<Long, Long> entry : userOrg.entrySet()) {
				Object companyId = OrgUnitServiceHelper.getCompanyByAdminOrg(entry.getValue()).get("id");
				if (companyId instanceof Number) {
					companies.put(entry.getKey(), ((Number) companyId).longValue());
				}
			}
		}
		return companies;
	}

	/** No base-data type is kept for users here. */
	@Override
	public Map<Long, Integer> getUserBaseTypeByIds(List<Long> userIds) {
		return new HashMap<>(0);
	}

	@Override
	public List<Long> getBizPartnerByUserId(long userId) {
		return longs("SELECT DISTINCT FBIZPARTNER FROM T_SEC_BIZPARTNERUSER WHERE FUSER = ?", new Object[] { userId });
	}

	@Override
	public List<Long> getInChargeOfBizPartnerByUserId(long userId) {
		return longs("SELECT DISTINCT FBIZPARTNER FROM T_SEC_BIZPARTNERUSER WHERE FUSER = ? AND FISADMIN = ?",
				new Object[] { userId, "1" });
	}

	private static Map<String, Object> pick(Map<String, Object> row, String[] properties) {
		if (properties == null) {
			return new LinkedHashMap<>(row);
		}
		Map<String, Object> picked = new LinkedHashMap<>();
		for (String property : properties) {
			if (row.containsKey(property)) {
				picked.put(property, row.get(property));
			}
		}
		return picked;
	}

	private static String marks(List<Long> ids) {
		return String.join(",", Collections.nCopies(ids.size(), "?"));
	}

	private static List<Long> longs(String sql, Object[] params) {
		return DB.query(DBRoute.base, sql, params, rs -> {
			List<Long> values = new ArrayList<>();
			while (rs.next()) {
				long value = rs.getLong(1);
				if (!rs.wasNull()) {
					values.add(value);
				}
			}
			return values;
		});
	}

	/** Each row as a map from its column names, lower case without the leading F (FDPT is "dpt"). */
	private static List<Map<String, Object>> rows(String sql, Object[] params) {
		return DB.query(DBRoute.base, sql, params, (ResultSet rs) -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i).substring(1).toLowerCase(Locale.ROOT), rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		});
	}
}
