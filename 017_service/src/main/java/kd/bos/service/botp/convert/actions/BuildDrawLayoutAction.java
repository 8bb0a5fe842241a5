package kd.bos.service.botp.convert.actions;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;

/**
 * Chooses the list the source bills of a draw are picked from: the layout the rule's link policy
 * names, else the source bill's own.
 */
public class BuildDrawLayoutAction extends AbstractConvertAction {

	public BuildDrawLayoutAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	protected void doAction() {
		super.doAction();
		String sourceLayout = ruleContext.getRule().getLinkEntityPolicy().getSourceLayout();
		resultManager.setDrawSourceLayout(StringUtils.isNotBlank(sourceLayout) ? sourceLayout
				: context.getSourceMainType().getName());
	}
}
