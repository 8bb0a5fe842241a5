/*
 * A checked exception for a failed function call, built from the function's name together with a
 * code, a text or a cause. The message of each constructor begins with the function's name.
 */
package kd.bos.formula.platform.api;

import kd.bos.dataentity.resource.ResManager;

/**
 * 函数调用参数错误：1 参数过多，2 缺少参数，3 参数类型不正确
 */
public class InvokeFunctionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes 1 to 3 pick a localized message; the constants are private, so callers pass the bare
	 * numbers.
	 */
	private static final int TOO_MANY_PARAMETERS = 1;
	private static final int MISSING_PARAMETERS = 2;
	private static final int WRONG_PARAMETER_TYPE = 3;

	public InvokeFunctionException(String funcName, int code) {
		super(message(funcName, code));
	}

	public InvokeFunctionException(String funcName, String message) {
		super(funcName + ": " + message);
	}

	/**
	 * The cause's message is copied into this message, and the cause is kept for its stack trace.
	 */
	public InvokeFunctionException(String funcName, Throwable cause) {
		super(funcName + ": " + cause.getMessage(), cause);
	}

	private static String message(String funcName, int code) {
		switch (code) {
		case TOO_MANY_PARAMETERS:
			return String.format(ResManager.loadKDString("函数%s的参数过多", "InvokeFunctionException_0",
					BaseFormulaFunctions.BOS_FORMULA_PLATFORM, new Object[0]), funcName);
		case MISSING_PARAMETERS:
			return String.format(ResManager.loadKDString("函数%s缺少参数", "InvokeFunctionException_1",
					BaseFormulaFunctions.BOS_FORMULA_PLATFORM, new Object[0]), funcName);
		case WRONG_PARAMETER_TYPE:
			return String.format(ResManager.loadKDString("函数%s的参数类型不正确", "InvokeFunctionException_2",
					BaseFormulaFunctions.BOS_FORMULA_PLATFORM, new Object[0]), funcName);
		default:
			// An unknown code still gives a message made of the name and the number, e.g. "SUM:
			// 7".
			return funcName + ": " + code;
		}
	}
}
