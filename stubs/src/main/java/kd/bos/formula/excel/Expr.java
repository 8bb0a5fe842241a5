// Stand-in for the platform's Expr: a parsed formula that can be run against a context and walked by a visitor.
package kd.bos.formula.excel;

public abstract class Expr {

	public abstract Object execute(ExecuteContext context);

	public abstract void accept(ExprVisitor visitor);
}
