// Stand-in for the platform's portal AppUtils: operation log entries, and the developer, permission and delete checks of portal resources.
package kd.bos.devportal.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.isv.ISVService;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class AppUtils {

	/**
	 * Writes an operation log entry of the current user on the given object.
	 */
	public static void addLog(String bizObjId, String opName, String opDescription) {
		RequestContext ctx = RequestContext.get();
		AppLogInfo info = new AppLogInfo();
		info.setUserID(Long.valueOf(ctx.getUserId()));
		info.setOrgID(ctx.getOrgId());
		info.setClientIP(ctx.getLoginIP());
		info.setClientType(ctx.getClient());
		info.setOpTime(new Date());
		info.setBizObjID(bizObjId);
		info.setOpName(opName);
		info.setOpDescription(opDescription);
		ServiceFactory.getService(ILogService.class).addLog(info);
	}

	/**
	 * Whether the app was made by the developer (ISV) this environment works as.
	 */
	public static boolean checkResourceBelongsToCurDeveloper(String appId) {
		String appIsv = AppMetaServiceHelper.getIsvByAppId(appId);
		return StringUtils.isNotBlank(appIsv) && appIsv.equalsIgnoreCase(ISVService.getISVInfo().getId());
	}

	/**
	 * Whether the current user holds the permission item on the form.
	 */
	public static boolean checkPagePermission(String formId, String permItemId) {
		RequestContext ctx = RequestContext.get();
		return PermissionServiceHelper.checkFunctionPermission(Long.parseLong(ctx.getUserId()), ctx.getOrgId(), formId,
				permItemId) == 1;
	}

	/**
	 * A page may be deleted while no other page inherits from it; otherwise the view is told why not.
	 */
	public static boolean checkDeleteResource(String resourceId, String appId, IFormView view, String type, String source) {
		if (QueryServiceHelper.exists("bos_formmeta", new QFilter[] { new QFilter("parentid", "=", resourceId) })) {
			view.showTipNotification(ResManager.loadKDString("该页面已被其他页面继承或扩展，不能删除。", "AppUtils_0", "bos-devportal-plugin"));
			return false;
		}
		return true;
	}
}
