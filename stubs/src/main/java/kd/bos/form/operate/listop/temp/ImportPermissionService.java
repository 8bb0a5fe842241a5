// Stand-in for the platform's ImportPermissionService: checks the user's function right for an import or export on the main orgs, and shows a refusal.
package kd.bos.form.operate.listop.temp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

public class ImportPermissionService {

	public boolean validatePermission(ImportPermissionParam param) {
		if (StringUtils.isBlank(param.getPermissionItemId())) {
			return true;
		}
		String entityId = StringUtils.isNotBlank(param.getRealEntityId()) ? param.getRealEntityId()
				: param.getCurrentEntityId();
		List<Long> orgIds = new ArrayList<>();
		if (param.getMainOrgIds() == null || param.getMainOrgIds().isEmpty()) {
			orgIds.add(0L);
		} else {
			orgIds.addAll(param.getMainOrgIds());
		}
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		int ret = permissionService.checkPermission(RequestContext.get().getCurrUserId(), "DIM_ORG", orgIds,
				param.getBizAppId(), entityId, param.getPermissionItemId());
		if (ret == 1) {
			return true;
		}
		OperationResult result = param.getResult();
		if (result != null) {
			String msg = ResManager.loadResFormat("无“%1”的“%2”权限，请联系管理员。", "FormOperate_5", "bos-form-core",
					new Object[] { FormMetadataCache.getFormConfig(param.getCurrentEntityId()).getCaption().toString(),
							param.getOperateName() });
			ValidateResult validateResult = new ValidateResult();
			validateResult.addErrorInfo(new ValidationErrorInfo("", "", 0, 0, "001", "", msg, ErrorLevel.FatalError));
			result.setSuccess(false);
			result.getValidateResult().addValidateError("permission", validateResult);
		}
		return false;
	}

	public void doFailCheckRight(IFormView view, OperationResult result) {
		view.showOperationResult(result);
	}
}
