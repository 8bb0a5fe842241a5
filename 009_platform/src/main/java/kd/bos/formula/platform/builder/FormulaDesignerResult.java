/*
 * Holds what the formula designer hands back: the formula script and its alias text, both null
 * until set, and Serializable so it can pass between pages.
 */
package kd.bos.formula.platform.builder;

import java.io.Serializable;

/**
 * 公式设计器返回给父页面的结果：脚本和别名文本
 */
public class FormulaDesignerResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String formulaStr;
	private String formulaAliasStr;

	public String getFormulaStr() {
		return formulaStr;
	}

	public void setFormulaStr(String formulaStr) {
		this.formulaStr = formulaStr;
	}

	public String getFormulaAliasStr() {
		return formulaAliasStr;
	}

	public void setFormulaAliasStr(String formulaAliasStr) {
		this.formulaAliasStr = formulaAliasStr;
	}
}
