package kd.bos.designer.botp;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Whether the current user may act on conversion rules: the permission item on the rule entity,
 * in the app the rule editor was opened from.
 */
public class ConvertRuleRightChecker {
	private static final String ENTITY_CONVERT_RULE = "botp_convertrule";

	private ConvertRuleRightChecker() {
	}

	public static boolean hasRight(String appId, String permItemId) {
		RequestContext context = RequestContext.get();
		long userId = context.getCurrUserId();
		long orgId = context.getOrgId();
		int result = StringUtils.isBlank(appId)
				? PermissionServiceHelper.checkFunctionPermission(userId, orgId, ENTITY_CONVERT_RULE, permItemId)
				: PermissionServiceHelper.checkFunctionPermission(appId, userId, orgId, ENTITY_CONVERT_RULE, permItemId);
		return result == 1;
	}
}
