// Stand-in for the platform's CalcExprParser: computes formulas against an expression context, with the functions of a library.
package kd.bos.entity.formula;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.function.UDFunctionVisitor;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;
import kd.bos.formula.excel.UDFunction;

public class CalcExprParser {

	private CalcExprParser() {
	}

	/** The variables a formula reads. */
	public static String[] getExprVariables(String expression) {
		return FormulaEngine.extractVariables(expression);
	}

	/**
	 * The value of the formula, its variables read through the context; a variable the context
	 * does not know is null.
	 */
	public static Object getExpressionValue(BOSExpression expression, ExpressionContext context, FunctionManage funcLib) {
		if (expression.isError()) {
			throw new KDBizException(expression.getErrMessage());
		}
		if (expression.getExpr() == null) {
			return null;
		}
		Map<String, Object> values = new HashMap<>();
		for (String var : expression.getVars()) {
			OutValue<Object> value = new OutValue<>();
			values.put(var, Boolean.TRUE.equals(context.tryGetValue(var, value)) ? value.get() : null);
		}
		UDFunctionVisitor visitor = new UDFunctionVisitor();
		expression.getExpr().accept(visitor);
		List<UDFunction> functions = new ArrayList<>();
		if (funcLib != null) {
			for (String name : visitor.getFuncNames()) {
				BOSUDFunction func = funcLib.getFuncMap().get(name);
				if (func != null) {
					functions.add(func.getInstance(context));
				}
			}
		}
		return FormulaEngine.execExcelFormula(expression.getExpr(), values, functions.toArray(new UDFunction[0]));
	}

	/** The value of the parameter's formula on its active row. */
	public static Object getExpressionValue(ExpressionParameter parameter) {
		return getExpressionValue(parameter.getExpression(), new BOSExpressionContext(parameter.getRowDataModel()),
				parameter.getFuncLib());
	}
}
