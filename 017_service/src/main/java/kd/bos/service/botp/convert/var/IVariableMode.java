package kd.bos.service.botp.convert.var;

/**
 * A variable that a conversion expression or field mapping reads, named as it is written in the
 * expression.
 */
public interface IVariableMode {

	/**
	 * The variable as written, e.g. "qty" or "customer.number".
	 */
	String getVar();
}
