/*
 * Extends VarInfo with createdWay, a code for how the variable row came to exist; TableModelVar
 * builds code-4 rows for names the formula assigns.
 */
package kd.bos.formula.platform.builder;

import kd.bos.formula.platform.api.VarInfo;

/**
 * 变量表格中的一行：变量信息及其来源（3 通过参数传入，4 公式中定义，5 界面上新增）
 */
public class TableVarInfo extends VarInfo {

	private static final long serialVersionUID = 1L;

	private int createdWay;

	public TableVarInfo() {
	}

	/**
	 * createdWay stays 0 here; set it through setCreatedWay when the row's source matters.
	 */
	public TableVarInfo(VarInfo varInfo) {
		super(varInfo.getVarName(), varInfo.getVarAlias(), varInfo.getVarType(), varInfo.getVarInitval(),
				varInfo.getVarScope(), varInfo.getVarDesc());
	}

	public TableVarInfo(String varName, String varAlias, String varType, String varInitval, String varScope,
			String varDesc, int createdWay) {
		super(varName, varAlias, varType, varInitval, varScope, varDesc);
		this.createdWay = createdWay;
	}

	public int getCreatedWay() {
		return createdWay;
	}

	public void setCreatedWay(int createdWay) {
		this.createdWay = createdWay;
	}
}
