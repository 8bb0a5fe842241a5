// Stand-in for the platform's ExpressionContext: gives formulas the values of the variables they read.
package kd.bos.entity.formula;

public interface ExpressionContext {
	/**
	 * Puts the value of the variable in value and returns true, or returns false for a variable it does not know.
	 */
	Boolean tryGetValue(String var, OutValue<Object> value);
}
