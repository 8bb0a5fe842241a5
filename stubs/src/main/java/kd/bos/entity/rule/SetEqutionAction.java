// Stand-in for the platform's SetEqutionAction: a business-rule action that sets each field of its list to the value of its source (a field or a formula).
package kd.bos.entity.rule;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.formula.RowDataModel;

public class SetEqutionAction extends AbstractBRAction {

	@SuppressWarnings("unchecked")
	@Override
	public void execute(IDataModel model, RowDataModel row) {
		boolean onlyEmptyRow = Boolean.TRUE.equals(get("onlyEmptyRow"));
		for (Map<String, Object> item : (List<Map<String, Object>>) get("expression")) {
			setValue(model, row, (String) item.get("field"), getValue(row, (String) item.get("srcField")),
					onlyEmptyRow);
		}
	}

	/** The value of the source on the row. */
	protected Object getValue(RowDataModel row, String srcField) {
		return evaluate(srcField, row);
	}
}
