package kd.bos.web.api;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * The open API's checks, called by the name "ApiService" from ApiServiceType: an app may be reached when it is
 * deployed, and a form when the app that holds it, if any, is; an operation of a form is open when it is a
 * registered, enabled service of the open API (open_apiservice); a caller may use it when it is a logged-in user,
 * or a guest where the service lets guests in.
 */
public class ApiService {

	/** The user id of the guest. */
	private static final String GUEST = "-1";

	public boolean checkAppByAppNumber(String appNumber) {
		return StringUtils.isNotBlank(BizAppServiceHelp.getAppIdByAppNumber(appNumber));
	}

	public boolean checkAppByFormId(String formId) {
		String appId = BizAppServiceHelp.getAppIdByFormNum(formId);
		return StringUtils.isBlank(appId) || StringUtils.isNotBlank(BizAppServiceHelp.getAppNumByAppId(appId));
	}

	public boolean checkApiForbidden(String formId, String operation) {
		return OpenApiUtils.getApiserviceIdforOp(formId, operation) != null;
	}

	public boolean checkApiUserIsTrue(String formId, String operation) {
		String userId = RequestContext.get().getUserId();
		if (StringUtils.isNotBlank(userId) && !GUEST.equals(userId)) {
			return true;
		}
		String apiserviceId = OpenApiUtils.getApiserviceIdforOp(formId, operation);
		return apiserviceId != null && OpenApiUtils.getAllowGuestApis().contains(apiserviceId);
	}
}
