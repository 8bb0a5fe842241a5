// Stand-in for the platform's DMethodParam: an argument of a debug method expression: a nested expression, or a value.
package kd.bos.form.plugin.debug.executor;

public class DMethodParam {

	private final MethodExpr expr;

	private final String value;

	DMethodParam(MethodExpr expr, String value) {
		this.expr = expr;
		this.value = value;
	}

	public MethodExpr getExpr() {
		return expr;
	}

	public String getValue() {
		return value;
	}
}
