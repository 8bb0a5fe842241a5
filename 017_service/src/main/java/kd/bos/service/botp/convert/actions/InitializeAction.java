package kd.bos.service.botp.convert.actions;

import java.util.HashMap;
import java.util.UUID;

import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.compiler.ConvertRuleCompiler;
import kd.bos.service.business.datamodel.DrawDataModel;

/**
 * Prepares a rule for the run: lets the plug-ins set their variables, and gives the rule its
 * compiler and the data model the target bills are built in.
 */
public class InitializeAction extends AbstractConvertAction {

	public InitializeAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	protected void doAction() {
		super.doAction();
		ruleContext.getPlugInProxy().fireInitVariable(new InitVariableEventArgs(context.getInputArgs()));
		ruleContext.setRuleCompiler(new ConvertRuleCompiler(ruleContext));
		ruleContext.setModelProxy(new DrawDataModel(context.getInputArgs().getTargetEntityNumber(),
				UUID.randomUUID().toString(), new HashMap<>()));
	}
}
