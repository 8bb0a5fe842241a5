// Stand-in for the platform's formula context: the values of variables and the functions a formula may call.
package kd.bos.formula.excel;

public interface ExecuteContext {

	Object getValue(String name);

	/** The caller's function of that name, or null. */
	UDFunction getFunction(String name);
}
