// Stand-in for the platform's formula-platform engine: runs a formula with the given variables.
package kd.bos.formula.platform.engine;

import java.util.Map;

public class FormulaEngine {

	private FormulaEngine() {
	}

	public static Object runFormula(String formula, Map<String, Object> values) {
		try {
			return kd.bos.formula.FormulaEngine.execExcelFormula(formula, values);
		} catch (RuntimeException e) {
			throw new RunFormulaException(formula + ": " + e.getMessage(), e);
		}
	}
}
