// Stand-in for the platform's FormulaAction: a business-rule action that sets the field left of '=' to the value of the formula right of it.
package kd.bos.entity.rule;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.formula.RowDataModel;

public class FormulaAction extends AbstractBRAction {

	@Override
	public void execute(IDataModel model, RowDataModel row) {
		Object value = evaluate((String) get("formula"), row);
		setValue(model, row, (String) get("fieldkey"), value, false);
	}
}
