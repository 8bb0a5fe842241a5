// Stand-in for the platform's formula-platform engine: runs a formula with the given variables; its functions are
// those of the project's function library (IFormulaFunctions), the rest of the expression is the formula engine's.
package kd.bos.formula.platform.engine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.ExprVisitor;
import kd.bos.formula.excel.UDFunction;
import kd.bos.formula.platform.api.BaseFormulaFunctions;
import kd.bos.formula.platform.api.IFormulaFunctions;
import kd.bos.kscript.KScriptException;

public class FormulaEngine {

	private static final IFormulaFunctions FUNCTIONS = new BaseFormulaFunctions();

	private FormulaEngine() {
	}

	public static Object runFormula(String formula, Map<String, Object> values) {
		try {
			Expr expr = kd.bos.formula.FormulaEngine.parseFormula(formula);
			List<UDFunction> functions = new ArrayList<>();
			expr.accept(new ExprVisitor() {
				@Override
				public void visitFunction(String name) {
					if (FUNCTIONS.existFunction(name)) {
						functions.add(new LibraryFunction(name));
					}
				}
			});
			return kd.bos.formula.FormulaEngine.execExcelFormula(expr, values, functions.toArray(new UDFunction[0]));
		} catch (RuntimeException e) {
			throw new RunFormulaException(formula + ": " + e.getMessage(), e);
		}
	}

	/**
	 * A function of the library; a whole number is handed to it as an Integer, as a script's literal is. What the
	 * library answers nothing for, given values, is the script engine's own function.
	 */
	private static class LibraryFunction implements UDFunction {

		private final String name;

		LibraryFunction(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Object call(Object... params) {
			List<Object> list = new ArrayList<>();
			for (Object param : params) {
				boolean whole = param instanceof Long || param instanceof BigDecimal && ((BigDecimal) param).scale() <= 0;
				long number = whole ? ((Number) param).longValue() : 0;
				list.add(whole && number == (int) number ? Integer.valueOf((int) number) : param);
			}
			Object result;
			try {
				result = FUNCTIONS.evalFunction(name, list);
			} catch (KScriptException e) {
				throw new RunFormulaException(e.getMessage(), e);
			}
			if (result != null || list.contains(null)) {
				return result;
			}
			// a function the library registers but leaves to the script engine (sum, max, len...): the engine's own
			Map<String, Object> args = new HashMap<>();
			StringJoiner call = new StringJoiner(",", name + "(", ")");
			for (int i = 0; i < params.length; i++) {
				args.put("p" + i, params[i]);
				call.add("p" + i);
			}
			return kd.bos.formula.FormulaEngine.execExcelFormula(call.toString(), args);
		}
	}
}
