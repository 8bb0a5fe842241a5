package kd.bos.service.botp.convert.func;

import kd.bos.entity.botp.runtime.CRExpressionContext;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.function.BOSUDFunction;

/**
 * Base of the functions a conversion rule's formulas may call; they read the rule, the source row
 * and the run's options through the rule's expression context.
 */
public abstract class AbstractBOTPFuncImpl extends BOSUDFunction {

	protected AbstractBOTPFuncImpl() {
	}

	protected AbstractBOTPFuncImpl(ExpressionContext context) {
		super(context);
	}

	protected CRExpressionContext getContext() {
		return (CRExpressionContext) getExpContext();
	}
}
