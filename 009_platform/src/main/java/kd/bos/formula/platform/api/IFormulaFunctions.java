/*
 * The contract of a function library: every lookup takes the function's name, and evalFunction
 * runs the named function on its argument list.
 */
package kd.bos.formula.platform.api;

import java.util.List;

import kd.bos.kscript.KScriptException;

/**
 * 公式函数库：函数的注册信息（类别、描述、标题、公式、参数面板）和函数的执行
 */
public interface IFormulaFunctions {

	boolean existFunction(String funcName);

	String[] getAllFuncNames();

	String getFuncCategory(String funcName);

	String getFuncDesc(String funcName);

	String getFuncCaption(String funcName);

	String getFuncFormula(String funcName);

	String getParaFormId(String funcName);

	/**
	 * A failure while the function runs is thrown as a KScriptException.
	 */
	Object evalFunction(String funcName, List paramList) throws KScriptException;
}
