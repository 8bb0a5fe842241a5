package kd.bos.service.botp.convert.actions;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Tells which main orgs the user may choose for the target bills of a push: none to choose when
 * the target has no main org or the rule computes it; otherwise the orgs the user may create
 * target bills in (all orgs when the user has the right in every org, or with "has right").
 */
public class GetTargetOptionalOrgsAction extends AbstractConvertAction {

	private static final String PERMITEM_ADDNEW = "47156aff000000ac";

	public GetTargetOptionalOrgsAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	protected void doAction() {
		super.doAction();
		GetTargetOptionalOrgsResult result = resultManager.getOptionalOrgs();
		// The first rule that takes the bills decides.
		resultManager.setSkipNextRule(true);
		if (StringUtils.isBlank(context.getTargetMainType().getMainOrg())) {
			result.setHasMainOrg(false);
			result.setShowTargetOrgCombo(false);
			return;
		}
		if (ruleContext.getRuleCompiler().getMappingMainOrg() != null) {
			result.setShowTargetOrgCombo(false);
			return;
		}
		String entityNumber = context.getTargetMainType().getName();
		boolean hasRight = ((PushArgs) context.getInputArgs()).isHasRight();
		if (hasRight || !PermissionServiceHelper.isBindingAddNewPermission(entityNumber)) {
			result.setHasAllOrgPerm(true);
			return;
		}
		HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(
				Long.parseLong(RequestContext.get().getUserId()), context.getInputArgs().getAppId(), entityNumber,
				PERMITEM_ADDNEW);
		result.setHasAllOrgPerm(permOrgs.hasAllOrgPerm());
		result.getOrgIds().addAll(permOrgs.getHasPermOrgs());
	}
}
