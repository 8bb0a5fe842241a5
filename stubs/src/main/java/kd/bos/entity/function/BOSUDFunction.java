// Stand-in for the platform's BOSUDFunction: a formula function bound to the expression context it runs in.
package kd.bos.entity.function;

import kd.bos.entity.formula.ExpressionContext;
import kd.bos.formula.excel.UDFunction;

public abstract class BOSUDFunction implements UDFunction {

	private ExpressionContext expContext;

	protected BOSUDFunction() {
	}

	protected BOSUDFunction(ExpressionContext expContext) {
		this.expContext = expContext;
	}

	public ExpressionContext getExpContext() {
		return expContext;
	}

	/**
	 * A new instance of this function that reads its values through the given context.
	 */
	public abstract BOSUDFunction getInstance(ExpressionContext expContext);
}
