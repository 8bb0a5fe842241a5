// Stand-in for the platform's permission service: this environment keeps no roles, grants or rules, so no function is granted, no field or data rule applies, and users are not managed here.
package kd.bos.permission.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.DataPermissionResult;
import kd.bos.permission.api.DataRule;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.AdminParam;
import kd.bos.permission.model.AdminType;
import kd.bos.permission.model.Bizpartner;
import kd.bos.permission.model.BizpartnerUser;
import kd.bos.permission.model.User;

public class PermissionServiceImpl implements PermissionService {

	private static final String NOT_MANAGED = "users and partners are not managed in this environment";

	private static boolean notManaged(StringBuilder processInfo) {
		if (processInfo != null) {
			processInfo.append(NOT_MANAGED);
		}
		return false;
	}

	// function permissions: nothing is granted

	@Override
	public boolean hasBindingFunctionPerm(String funcId) {
		return false;
	}

	@Override
	public boolean isBindingAddNewPerm(String funcId) {
		return false;
	}

	@Override
	public boolean isBindingViewPerm(String funcId) {
		return false;
	}

	@Override
	public int checkPermission(long userId, String orgViewType, long orgId, String appId, String entityId,
			String permItemId) {
		return 0;
	}

	@Override
	public boolean hasSpecificPerm(long userId, String appId, String entityId, String permItemId) {
		return false;
	}

	@Override
	public boolean hasNewPermission(long userId, String appId, String entityId) {
		return false;
	}

	@Override
	public boolean hasViewPermission(long userId, String appId, String entityNum) {
		return false;
	}

	@Override
	public HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
		return new HasPermOrgResult() {

			@Override
			public boolean hasAllOrgPerm() {
				return false;
			}

			@Override
			public List<Long> getHasPermOrgs() {
				return new ArrayList<>();
			}
		};
	}

	@Override
	public List<Long> getUserOrgs(long userId) {
		return new ArrayList<>();
	}

	@Override
	public List<String> getUserBizApps(Long userId) {
		return new ArrayList<>();
	}

	@Override
	public Boolean checkUserBizApp(Long userId, String appId) {
		return Boolean.FALSE;
	}

	@Override
	public List<String> getAllNoPermMenuIdsByAppId(Long userId, String ocAppId) {
		return new ArrayList<>();
	}

	@Override
	public String getUsableEntitiesInfo(Long userId) {
		return "";
	}

	@Override
	public Set<Long> getAppUser(String appId) {
		return new HashSet<>();
	}

	@Override
	public Map<String, List<String>> getAppEntityByRoleSet(Set<String> roleIds) {
		return new HashMap<>();
	}

	// administrators: there are none

	@Override
	public boolean isSuperUser(long userId) {
		return false;
	}

	@Override
	public boolean isAdminUser(long userId) {
		return false;
	}

	@Override
	public boolean isAdminUser(long userId, String appCode) {
		return false;
	}

	@Override
	public boolean isAdminUser(long userId, AdminType adminTypeSet) {
		return false;
	}

	@Override
	public AdminType getAdminType(long userId) {
		return null;
	}

	@Override
	public void modifyUserAsOrgAdmin(List<AdminParam> adminParams) {
		throw new UnsupportedOperationException(NOT_MANAGED);
	}

	// field and data rules: none is defined, which callers read as no restriction (null)

	@Override
	public DataRule getOperationRule(String appId, String entityNum, String operationKey) {
		return null;
	}

	@Override
	public FieldControlRule getFieldRulesSum(long userId, String appId, String entityNum) {
		return null;
	}

	@Override
	public FieldControlRule getFieldControlRule(long userId, long orgId, String appId, String entityNum) {
		return null;
	}

	@Override
	public FieldControlRules getFieldControlRules(long userId, String appId, String entityNum) {
		return null;
	}

	@Override
	public Map<Long, FieldControlRule> getAllFieldControlRule(long userId, String appId, String entityId) {
		return null;
	}

	@Override
	public DataPermissionResult getDataPermission(long userId, long orgId, String appId, String Num,
			String permItemId) {
		return null;
	}

	@Override
	public QFilter getDataPermission(long userId, String appId, String entityNum) {
		return null;
	}

	@Override
	public QFilter getDataPermWithOrg(long pUserID, String pAppID, String entityNum) {
		return null;
	}

	@Override
	public boolean clearAllCache() {
		return true;
	}

	@Override
	public boolean clearAllUserAppCache() {
		return true;
	}

	// users, partners and their permissions are kept by the user centre, not here

	@Override
	public void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole,
			boolean copyBizRole) {
		throw new UnsupportedOperationException(NOT_MANAGED);
	}

	@Override
	public void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole,
			boolean copyBizRole, StringBuilder licAssignMsg) {
		notManaged(licAssignMsg);
	}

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

	@Override
	public boolean saveEntityAppRelation(Map<String, List<String>> entityAppMap, StringBuilder processInfo) {
		return notManaged(processInfo);
	}
}
