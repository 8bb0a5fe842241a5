package kd.bos.service.botp.convert.actions;

import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;

/**
 * Compiles the rule's data condition and field mappings for the bills the rule takes.
 */
public class CompileRuleAction extends AbstractConvertAction {

	public CompileRuleAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	protected void doAction() {
		super.doAction();
		ruleContext.getRuleCompiler().compile();
	}
}
