// Stand-in for the platform's SetEqutionAction: a business-rule action that sets each field of its list to the value of its source (a field or a formula).
package kd.bos.entity.rule;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.FunctionManage;

public class SetEqutionAction extends AbstractBRAction {

	@SuppressWarnings("unchecked")
	@Override
	public void execute(IDataModel model, RowDataModel row, FunctionManage funcLib) {
		boolean onlyEmptyRow = Boolean.TRUE.equals(get("onlyEmptyRow"));
		for (Map<String, Object> item : (List<Map<String, Object>>) get("expression")) {
			setValue(model, row, (String) item.get("field"), getValue(row, (String) item.get("srcField"), funcLib),
					onlyEmptyRow);
		}
	}

	/** The value of the source on the row. */
	protected Object getValue(RowDataModel row, String srcField, FunctionManage funcLib) {
		return CalcExprParser.getExpressionValue(new BOSExpression(srcField), new BOSExpressionContext(row), funcLib);
	}
}
