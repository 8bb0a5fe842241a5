package kd.bos.formula.platform.builder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 公式设计器的变量表：行序与界面上变量分录的行序一致
 */
public class TableModelVar implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Scope of the variables a user may delete. */
	private static final String SCOPE_LOCAL = "local";
	/** Created way of a variable that the formula itself assigns. */
	private static final int CREATED_IN_FORMULA = 4;

	private List<TableVarInfo> vars = new ArrayList<>();

	public void init() {
		vars.clear();
	}

	/**
	 * Adds the variable and returns it; when a variable of that name is already there, nothing is
	 * added and that one is returned.
	 */
	public TableVarInfo addVar(TableVarInfo varInfo) {
		for (TableVarInfo var : vars) {
			if (StringUtils.equals(var.getVarName(), varInfo.getVarName())) {
				return var;
			}
		}
		vars.add(varInfo);
		return varInfo;
	}

	/** Removes the row if it holds a local variable; false for other rows and bad indexes. */
	public boolean removeVar(int rowIndex) {
		TableVarInfo var = getRow(rowIndex);
		if (var == null || !SCOPE_LOCAL.equals(var.getVarScope())) {
			return false;
		}
		vars.remove(rowIndex);
		return true;
	}

	public TableVarInfo getRow(int rowIndex) {
		return rowIndex >= 0 && rowIndex < vars.size() ? vars.get(rowIndex) : null;
	}

	public int getRowCount() {
		return vars.size();
	}

	public List<TableVarInfo> getVars() {
		return vars;
	}

	public void setVars(List<TableVarInfo> vars) {
		this.vars = vars;
	}

	/**
	 * Adds, as local variables, the names the formula assigns that are not variables yet.
	 */
	public void dealVarDefs(String formulaStr, FormulaDesignerParameter parameter) {
		for (String name : DesignerFormUtils.assignedNames(formulaStr)) {
			addVar(new TableVarInfo(name, name, "", "", SCOPE_LOCAL, "", CREATED_IN_FORMULA));
		}
	}
}
