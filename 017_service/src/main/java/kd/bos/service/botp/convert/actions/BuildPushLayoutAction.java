package kd.bos.service.botp.convert.actions;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;

/**
 * Chooses the form the pushed target bills open in: the target bill's own form, unless an earlier
 * rule chose one.
 */
public class BuildPushLayoutAction extends AbstractConvertAction {

	public BuildPushLayoutAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	protected void doAction() {
		super.doAction();
		if (StringUtils.isBlank(resultManager.getTargetBillFormId())) {
			resultManager.setTargetBillFormId(context.getTargetMainType().getName());
		}
	}
}
