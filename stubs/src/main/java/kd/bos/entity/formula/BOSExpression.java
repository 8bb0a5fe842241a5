// Stand-in for the platform's BOSExpression: a formula parsed once, with the variables it reads; a formula that does not parse keeps the error.
package kd.bos.entity.formula;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.formula.FormulaEngine;
import kd.bos.formula.excel.Expr;

public class BOSExpression {

	private final String expression;
	private Expr expr;
	private final Set<String> vars = new LinkedHashSet<>();
	private String errMessage;

	public BOSExpression(String expression) {
		this.expression = expression;
		if (expression == null || expression.trim().isEmpty()) {
			return;
		}
		try {
			this.expr = FormulaEngine.parseFormula(expression);
			this.vars.addAll(Arrays.asList(FormulaEngine.extractVariables(expression)));
		} catch (RuntimeException e) {
			this.errMessage = e.getMessage();
		}
	}

	public String getExpression() {
		return expression;
	}

	/** The parsed formula; null for an empty or malformed one. */
	public Expr getExpr() {
		return expr;
	}

	public Set<String> getVars() {
		return vars;
	}

	public boolean isError() {
		return errMessage != null;
	}

	public String getErrMessage() {
		return errMessage;
	}
}
