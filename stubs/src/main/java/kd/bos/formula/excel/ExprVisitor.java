// Stand-in for the platform's formula visitor: is shown each variable and function a formula names.
package kd.bos.formula.excel;

public interface ExprVisitor {

	default void visitVariable(String name) {
	}

	default void visitFunction(String name) {
	}
}
