// Stand-in for the platform's FormulaAction: a business-rule action that sets the field left of '=' to the value of the formula right of it.
package kd.bos.entity.rule;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.FunctionManage;

public class FormulaAction extends AbstractBRAction {

	@Override
	public void execute(IDataModel model, RowDataModel row, FunctionManage funcLib) {
		Object value = CalcExprParser.getExpressionValue(new BOSExpression((String) get("formula")),
				new BOSExpressionContext(row), funcLib);
		setValue(model, row, (String) get("fieldkey"), value, false);
	}
}
