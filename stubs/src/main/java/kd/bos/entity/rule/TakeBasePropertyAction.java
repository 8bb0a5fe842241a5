// Stand-in for the platform's TakeBasePropertyAction: a business-rule action that sets each field of its list to a property (basedata.property) of the base data the row refers to.
package kd.bos.entity.rule;

import kd.bos.entity.formula.RowDataModel;

public class TakeBasePropertyAction extends SetEqutionAction {

	@Override
	protected Object getValue(RowDataModel row, String srcField) {
		return row.getValue(srcField);
	}
}
