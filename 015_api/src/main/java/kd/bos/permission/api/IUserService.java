/*
 * Declares user lookups (main and in-charge departments, superiors, positions, contacts, company,
 * business partners) and bulk maintenance taking lists of UserParam. Batch forms take user id
 * lists and return lists or maps keyed by user id. UserServiceImpl answers lookups from the
 * database and rejects every maintenance call.
 */
package kd.bos.permission.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.permission.model.PersonQueryParam;
import kd.bos.permission.model.PersonQueryType;
import kd.bos.permission.model.UserParam;

/**
 * The user micro-service: keeps users, their positions and contacts, and answers who belongs where.
 */
public interface IUserService {

	/**
	 * In UserServiceImpl this is 0 when the user has no main, non-part-time position.
	 */
	long getUserMainOrgId(long userId);

	List<Long> getUserMainOrgIds(List<Long> userIds);

	/**
	 * Gives one single-entry map per user that has a main department, so the list can be shorter
	 * than the input.
	 */
	List<Map<Long, Long>> getUserMainOrgId(List<Long> userIds);

	Map<Long, Map<String, Object>> getSuperiorOrgLeaderInfo(long userId);

	List<Long> getInchargeOrgs(long userId, boolean isIncludeSubOrg);

	void add(List<UserParam> userList);

	void update(List<UserParam> userList);

	void delete(List<UserParam> userList);

	void enable(List<UserParam> userList);

	void disable(List<UserParam> userList);

	void enableHR(List<UserParam> userList);

	void disableHR(List<UserParam> userList);

	void updatePosition(List<UserParam> userList);

	void addOrUpdate(List<UserParam> userList);

	List<Map<String, Object>> get(List<Long> userIds);

	List<Map<String, Object>> get(List<Long> userIds, String[] properties, String[] jobProperties);

	List<Map<String, Object>> getPosition(List<Long> userIds);

	String getPerson(long orgId, long userId, PersonQueryType queryType, List<Long> userIds);

	List<Long> getPerson(PersonQueryParam personQueryParam);

	List<Long> getAllUserType(boolean includeDisable);

	String getUserDefaultPsw();

	/**
	 * In UserServiceImpl, jobType 1 keeps main jobs, 2 part-time jobs, any other value both.
	 */
	Set<Long> getAllUsersOfOrg(int jobType, List<Long> orgIds, boolean includeSubOrg, boolean includeDisableUser);

	List<Map<String, Object>> getAllUserContactType();

	Map<Long, Map<String, List<String>>> getUserContact(List<Long> userIds);

	Map<Long, List<String>> getUserContact(String contactTypeNumber, List<Long> userIds);

	Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean isGetFullPath);

	Map<Long, Long> getCompanyByUserIds(List<Long> userIds);

	Map<Long, Integer> getUserBaseTypeByIds(List<Long> userIds);

	List<Long> getBizPartnerByUserId(long userId);

	List<Long> getInChargeOfBizPartnerByUserId(long userId);
}
