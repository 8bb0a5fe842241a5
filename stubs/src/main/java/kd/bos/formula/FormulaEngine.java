// Stand-in for the platform's FormulaEngine: parses and runs spreadsheet-style formulas (see ExprParser).
package kd.bos.formula;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.ExprParser;
import kd.bos.formula.excel.ExprVisitor;
import kd.bos.formula.excel.MapExecuteContext;
import kd.bos.formula.excel.UDFunction;

public class FormulaEngine {

	private FormulaEngine() {
	}

	public static Expr parseFormula(String formula) {
		return ExprParser.parse(formula);
	}

	/** The names of the variables (fields) the formula reads, each once, in order. */
	public static String[] extractVariables(String formula) {
		Set<String> names = new LinkedHashSet<>();
		parseFormula(formula).accept(new ExprVisitor() {
			@Override
			public void visitVariable(String name) {
				names.add(name);
			}
		});
		return names.toArray(new String[0]);
	}

	public static Object execExcelFormula(String formula, Map<String, Object> values) {
		return execExcelFormula(parseFormula(formula), values, null);
	}

	public static Object execExcelFormula(Expr expr, Map<String, Object> values, UDFunction[] functions) {
		return expr.execute(new MapExecuteContext(values, functions));
	}
}
