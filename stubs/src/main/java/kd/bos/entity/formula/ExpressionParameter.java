// Stand-in for the platform's ExpressionParameter: a formula to compute on the active row of a row model, with its function library.
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.function.FunctionManage;

public class ExpressionParameter {

	private final BOSExpression expression;
	private final RowDataModel rowDataModel;
	private final FunctionManage funcLib;

	public ExpressionParameter(String expression, RowDataModel rowDataModel, FunctionManage funcLib) {
		this.expression = new BOSExpression(expression);
		this.rowDataModel = rowDataModel;
		this.funcLib = funcLib;
	}

	public void setActiveRow(DynamicObject activeRow) {
		rowDataModel.setRowContext(activeRow);
	}

	public BOSExpression getExpression() {
		return expression;
	}

	public RowDataModel getRowDataModel() {
		return rowDataModel;
	}

	public FunctionManage getFuncLib() {
		return funcLib;
	}
}
