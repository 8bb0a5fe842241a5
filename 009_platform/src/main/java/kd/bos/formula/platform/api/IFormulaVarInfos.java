package kd.bos.formula.platform.api;

/**
 * 公式变量的显示：把脚本中的数据库变量名转为显示名，仅用于显示
 */
public interface IFormulaVarInfos {

	/**
	 * Without registered database variables every name already is its display name.
	 */
	IFormulaVarInfos NONE = formula -> formula;

	static IFormulaVarInfos get() {
		return NONE;
	}

	String getDisplayString(String formula);
}
