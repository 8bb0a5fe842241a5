/*
 * A serializable value object for one formula variable. The full constructor or the setters fill
 * its fields, and the getters return them unchanged, with no checks. Every field is a string, the
 * type and the initial value included, so any parsing of those is left to the code that reads
 * them.
 */
package kd.bos.formula.platform.api;

import java.io.Serializable;

/**
 * 公式变量：变量名、别名（公式别名文本中显示的名称）、类型、初始值、作用域和描述
 */
public class VarInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String varName;
	private String varAlias;
	private String varType;
	private String varInitval;
	private String varScope;
	private String varDesc;

	/**
	 * Every field stays null until the setters fill it.
	 */
	public VarInfo() {
	}

	/**
	 * The arguments come as name, alias, type, initial value, scope, description. All six are
	 * strings, so two of them swapped still compile; call sites must keep this order.
	 */
	public VarInfo(String varName, String varAlias, String varType, String varInitval, String varScope, String varDesc) {
		this.varName = varName;
		this.varAlias = varAlias;
		this.varType = varType;
		this.varInitval = varInitval;
		this.varScope = varScope;
		this.varDesc = varDesc;
	}

	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public String getVarAlias() {
		return varAlias;
	}

	public void setVarAlias(String varAlias) {
		this.varAlias = varAlias;
	}

	public String getVarType() {
		return varType;
	}

	public void setVarType(String varType) {
		this.varType = varType;
	}

	public String getVarInitval() {
		return varInitval;
	}

	public void setVarInitval(String varInitval) {
		this.varInitval = varInitval;
	}

	public String getVarScope() {
		return varScope;
	}

	public void setVarScope(String varScope) {
		this.varScope = varScope;
	}

	public String getVarDesc() {
		return varDesc;
	}

	public void setVarDesc(String varDesc) {
		this.varDesc = varDesc;
	}
}
