package kd.bos.service.botp.convert.actions;

import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;

/**
 * Gives the rule the library of functions its formulas may call: the common conversion functions.
 */
public class LoadFunctionTypesAction extends AbstractConvertAction {

	public LoadFunctionTypesAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	protected void doAction() {
		super.doAction();
		ruleContext.setFuncLib(FunctionManage.get(FunctionTypes.getCommonFuncs()));
	}
}
