/*
 * A serializable value object for one formula function. The constructors or the setters fill its
 * fields, and the getters return them unchanged, with no checks. The parameter form is the only
 * field that is optional.
 */
package kd.bos.formula.platform.api;

import java.io.Serializable;

/**
 * 函数信息：函数名、标题、插入的公式、类别、描述和参数面板表单
 */
public class FuncInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String funcName;
	private String funcCaption;
	private String funcFormula;
	private String funcCatetory;
	private String funcDesc;
	private String paraFormId;

	/**
	 * Every field stays null until the setters fill it.
	 */
	public FuncInfo() {
	}

	/**
	 * With this constructor paraFormId stays null; functions that have a parameter form need the
	 * six-argument constructor or setParaFormId.
	 */
	public FuncInfo(String funcName, String funcCaption, String funcFormula, String funcCatetory, String funcDesc) {
		this.funcName = funcName;
		this.funcCaption = funcCaption;
		this.funcFormula = funcFormula;
		this.funcCatetory = funcCatetory;
		this.funcDesc = funcDesc;
	}

	public FuncInfo(String funcName, String funcCaption, String funcFormula, String funcCatetory, String funcDesc,
			String paraFormId) {
		// The five shared fields are set by the shorter constructor, so both constructors fill
		// them the same way; only the parameter form is added here.
		this(funcName, funcCaption, funcFormula, funcCatetory, funcDesc);
		this.paraFormId = paraFormId;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getFuncCaption() {
		return funcCaption;
	}

	public void setFuncCaption(String funcCaption) {
		this.funcCaption = funcCaption;
	}

	public String getFuncFormula() {
		return funcFormula;
	}

	public void setFuncFormula(String funcFormula) {
		this.funcFormula = funcFormula;
	}

	public String getFuncCatetory() {
		return funcCatetory;
	}

	public void setFuncCatetory(String funcCatetory) {
		this.funcCatetory = funcCatetory;
	}

	public String getFuncDesc() {
		return funcDesc;
	}

	public void setFuncDesc(String funcDesc) {
		this.funcDesc = funcDesc;
	}

	public String getParaFormId() {
		return paraFormId;
	}

	public void setParaFormId(String paraFormId) {
		this.paraFormId = paraFormId;
	}
}
