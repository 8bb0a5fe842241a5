// Stand-in for the platform's UDFunction: a function that a formula may call by name, given by the caller.
package kd.bos.formula.excel;

public interface UDFunction {

	String getName();

	Object call(Object... params);
}
