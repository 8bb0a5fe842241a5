/*
 * Builds permission-based filters for the current request's user by asking the registered
 * PermissionService. Each method that uses the service returns null when no service is registered.
 * getMainOrgFilter narrows organizations to those on which the user holds a permission item.
 * getMainOrgIds combines that filter with a caller filter and queries the main org property's base
 * entity through ORM. The data-rule overloads pass the operation key, and optionally an org id,
 * straight to the service.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;

/**
 * 按权限过滤：用户有权限的主业务组织、数据规则
 */
public class PermissionFilterUtil {

	private PermissionFilterUtil() {
	}

	private static PermissionService getPermissionService() {
		return ServiceFactory.getService(PermissionService.class);
	}

	private static long getCurrUserId() {
		return RequestContext.get().getCurrUserId();
	}

	/**
	 * 主业务组织只能选用户对实体有该权限项的组织；有全部组织的权限或没有权限服务时为null（不限制）
	 */
	public static QFilter getMainOrgFilter(BasedataProp mainOrgProp, String entityId, String appId, Map<String, Object> customParam,
			String operationKey, int dimObjId, String permissionItem) {
		PermissionService permissionService = getPermissionService();
		HasPermOrgResult result = permissionService == null ? null
				: permissionService.getAllPermOrgs(getCurrUserId(), appId, entityId, permissionItem);
		// A missing result or permission on all organizations means no restriction, which is
		// returned as null rather than as a filter.
		if (result == null || result.hasAllOrgPerm()) {
			return null;
		}
		List<Long> orgIds = result.getHasPermOrgs();
		// A missing or empty permitted list still restricts, using id = -1 instead of an empty IN
		// list. For example, [3, 5] gives id in [3, 5].
		return orgIds == null || orgIds.isEmpty() ? new QFilter("id", "=", -1L) : new QFilter("id", "in", orgIds);
	}

	/**
	 * 当前用户对实体该操作的数据规则；没有时为null
	 */
	public static QFilter getSpecialDataPermissionFilter(String appId, String entityNum, String operationKey, ITimeService timeService,
			IUserService userService) {
		PermissionService permissionService = getPermissionService();
		// The operation key is passed through unchanged.
		return permissionService == null ? null : permissionService.getDataRule(getCurrUserId(), appId, entityNum, operationKey);
	}

	/**
	 * 当前用户在该组织下对实体该操作的数据规则；没有时为null
	 */
	public static QFilter getSpecialDataPermissionFilter(String appId, String entityNum, String operationKey, ITimeService timeService,
			IUserService userService, StringBuilder errorInfo, Long orgId) {
		PermissionService permissionService = getPermissionService();
		// Same rule lookup as the overload above, with orgId passed as the extra scope.
		return permissionService == null ? null
				: permissionService.getDataRule(getCurrUserId(), appId, entityNum, operationKey, orgId);
	}

	/**
	 * 主业务组织字段可选的组织：满足条件、且用户有权限的组织，按orderBy排序，最多top个
	 */
	public static DynamicObjectCollection getMainOrgIds(BasedataProp mainOrgProp, String entityId, String appId, QFilter filter,
			String selectFields, String orderBy, int top) {
		List<QFilter> filters = new ArrayList<>(2);
		if (filter != null) {
			filters.add(filter);
		}
		// Passes no custom parameters, an empty operation key, -1 as the dimension and a null
		// permission item.
		QFilter permFilter = getMainOrgFilter(mainOrgProp, entityId, appId, null, "", -1, null);
		if (permFilter != null) {
			filters.add(permFilter);
		}
		// With no caller filter and permission on all organizations, the filter array is empty.
		// The rows are then limited only by orderBy and top.
		return ORM.create().query(mainOrgProp.getBaseEntityId(), selectFields, filters.toArray(new QFilter[0]), orderBy, top);
	}

	/**
	 * 默认的主业务组织：最小的组织内码；没有时为null
	 */
	public static Long getDefaultMainOrgId(List<Long> mainOrgIds) {
		if (mainOrgIds == null || mainOrgIds.isEmpty()) {
			return null;
		}
		// Picks the smallest id; for example, [7, 3, 9] gives 3. A null element in a list that
		// also has other elements throws NullPointerException.
		return Collections.min(mainOrgIds);
	}
}
